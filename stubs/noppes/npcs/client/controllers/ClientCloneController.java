// Stand-in for the NPC mod's ClientCloneController: only what this project uses.
package noppes.npcs.client.controllers;

import java.io.File;

import noppes.npcs.CustomNpcs;
import noppes.npcs.controllers.ServerCloneController;

// The clones saved on the client, in the mod folder instead of the world folder.
public class ClientCloneController extends ServerCloneController {
    public static ClientCloneController Instance = create();

    // Building one must not replace the server's controller instance.
    private static ClientCloneController create() {
        ServerCloneController server = ServerCloneController.Instance;
        ClientCloneController client = new ClientCloneController();
        ServerCloneController.Instance = server;
        return client;
    }

    @Override
    public File getDir() {
        File dir = new File(CustomNpcs.Dir, "clones");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

// Stand-in for the NPC mod's CustomNpcResourceListener: only what this project uses.
package noppes.npcs.client;

// Colours that resource packs may change through the mod's colour file.
public class CustomNpcResourceListener {
    public static int DefaultTextColor = 0x404040;
}

// Stand-in for the NPC mod's NPCWrapper: only what this project uses.
package noppes.npcs.api.wrapper;

import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

public class NPCWrapper<T extends EntityNPCInterface> extends EntityLivingBaseWrapper<T> implements ICustomNpc<T> {
    public NPCWrapper(T npc) {
        super(npc);
    }
}

// Stand-in for the NPC mod's JobInterface: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.entity.EntityNPCInterface;

// Base of the npc jobs; a plain instance stands for a job type without own data.
public class JobInterface {
    public EntityNPCInterface npc;
    public boolean overrideMainHand;
    public boolean overrideOffHand;
    private final int type;

    public JobInterface(EntityNPCInterface npc, int type) {
        this.npc = npc;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CompoundTag save(CompoundTag compound) {
        return compound;
    }

    public void load(CompoundTag compound) {
    }

    public boolean aiShouldExecute() {
        return false;
    }

    public boolean aiContinueExecute() {
        return aiShouldExecute();
    }

    public void aiUpdateTask() {
    }

    public void killed() {
    }

    public void delete() {
    }

    public void reset() {
    }

    public boolean isActive() {
        return npc.isAlive() && !npc.isKilled();
    }
}

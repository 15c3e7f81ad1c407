// Stand-in for the NPC mod's RoleInterface: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import noppes.npcs.entity.EntityNPCInterface;

// Base of the npc roles; a plain instance stands for a role type without own data.
public class RoleInterface {
    public EntityNPCInterface npc;
    private final int type;

    public RoleInterface(EntityNPCInterface npc, int type) {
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

    public void interact(Player player) {
    }

    public boolean aiShouldExecute() {
        return false;
    }

    public void aiUpdateTask() {
    }

    public void killed() {
    }

    public void delete() {
    }

    public void reset() {
    }

    public boolean defendOwner() {
        return false;
    }
}

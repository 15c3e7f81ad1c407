/*
 * Stores one message string for NPC job 12, written to and read from the NPC's compound under
 * "SymeBexTestMessage".
 */
package top.symebex.roles;

import net.minecraft.nbt.CompoundTag;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobInterface;

/** Job 12: holds the message GuiTestProfession edits. */
public class JobTestProfession extends JobInterface {
    public String testMessage = "";

    public JobTestProfession(EntityNPCInterface npc) {
        super(npc, 12);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putString("SymeBexTestMessage", testMessage);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        // A compound without the key leaves testMessage empty rather than null.
        testMessage = compound.getString("SymeBexTestMessage");
    }
}

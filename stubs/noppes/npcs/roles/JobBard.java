// Stand-in for the NPC mod's JobBard: only what this project uses.
package noppes.npcs.roles;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.entity.EntityNPCInterface;

public class JobBard extends JobInterface {
    public int minRange = 2;
    public int maxRange = 64;
    public boolean isStreamer = true;
    public boolean hasOffRange = true;
    public String song = "";

    public JobBard(EntityNPCInterface npc) {
        super(npc, 1);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        compound.putString("BardSong", song);
        compound.putInt("BardMinRange", minRange);
        compound.putInt("BardMaxRange", maxRange);
        compound.putBoolean("BardStreamer", isStreamer);
        compound.putBoolean("BardHasOff", hasOffRange);
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        song = compound.getString("BardSong");
        minRange = compound.contains("BardMinRange") ? compound.getInt("BardMinRange") : 2;
        maxRange = compound.contains("BardMaxRange") ? compound.getInt("BardMaxRange") : 64;
        isStreamer = !compound.contains("BardStreamer") || compound.getBoolean("BardStreamer");
        hasOffRange = !compound.contains("BardHasOff") || compound.getBoolean("BardHasOff");
    }
}

/*
 * Kill objective limited to a box between two block corners. The inherited target map is wrapped
 * in AreaTargets, whose containsKey also asks whether the victim published by QuestAreaKillContext
 * touches the box, so a kill outside the box matches no target name. With no current victim the
 * filter passes every lookup. Corners are saved under their own keys and reordered by normalize so
 * the first corner holds the minimum on each axis.
 */
package top.symebex.quest;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.quests.QuestKill;

public final class QuestAreaKill extends QuestKill {
    public int x1;
    public int y1;
    public int z1;
    public int x2;
    public int y2;
    public int z2;

    public QuestAreaKill() {
        // Wrapping at construction makes even a freshly created quest apply the area check.
        this.targets = new AreaTargets(this.targets);
    }

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        super.readAdditionalSaveData(registries, compound);
        x1 = compound.getInt("CNPCPlusKillX1");
        y1 = compound.getInt("CNPCPlusKillY1");
        z1 = compound.getInt("CNPCPlusKillZ1");
        x2 = compound.getInt("CNPCPlusKillX2");
        y2 = compound.getInt("CNPCPlusKillY2");
        z2 = compound.getInt("CNPCPlusKillZ2");
        normalize();
        // Rewraps whatever map targets holds after the inherited load, so loaded targets are
        // filtered too.
        refreshTargets();
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        super.addAdditionalSaveData(registries, compound);
        normalize();
        compound.putInt("CNPCPlusKillX1", x1);
        compound.putInt("CNPCPlusKillY1", y1);
        compound.putInt("CNPCPlusKillZ1", z1);
        compound.putInt("CNPCPlusKillX2", x2);
        compound.putInt("CNPCPlusKillY2", y2);
        compound.putInt("CNPCPlusKillZ2", z2);
    }

    /**
     * Swaps per axis independently: corners (5, 0, 9) and (1, 4, 2) become (1, 0, 2) and (5, 4,
     * 9).
     */
    public void normalize() {
        int value = Math.min(x1, x2);
        x2 = Math.max(x1, x2);
        x1 = value;
        value = Math.min(y1, y2);
        y2 = Math.max(y1, y2);
        y1 = value;
        value = Math.min(z1, z2);
        z2 = Math.max(z1, z2);
        z1 = value;
    }

    public void refreshTargets() {
        this.targets = new AreaTargets(new TreeMap<>(this.targets));
    }

    private boolean allowsCurrentVictim() {
        LivingEntity victim = QuestAreaKillContext.current();
        if (victim == null) {
            return true;
        }
        normalize();
        // Corners are inclusive block coordinates, so the upper bound gets +1.0 to cover the whole
        // far block: x1 = 0 and x2 = 2 span 0.0 to 3.0.
        return victim.getBoundingBox().intersects(x1, y1, z1, x2 + 1.0, y2 + 1.0, z2 + 1.0);
    }

    private final class AreaTargets extends TreeMap<String, Integer> {
        private AreaTargets(Map<String, Integer> source) {
            super(source);
        }

        @Override
        public boolean containsKey(Object key) {
            // Checks the area before the key, so an outside victim yields false for every name.
            return QuestAreaKill.this.allowsCurrentVictim() && super.containsKey(key);
        }
    }
}

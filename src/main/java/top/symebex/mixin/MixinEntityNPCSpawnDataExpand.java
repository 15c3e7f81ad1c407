/*
 * Extends the NPC's spawn-data round trip with fields taken from its AI, advanced, stats and
 * transform data, plus the hide delay kept by HideDelayStore. The write hook adds its keys to the
 * tag after upstream has built it. The read hook runs after upstream has finished reading, so any
 * value it applies overrides whatever upstream set for the same field.
 */
package top.symebex.mixin;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import noppes.npcs.NBTTags;
import noppes.npcs.controllers.data.DataTransform;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.entity.data.DataAdvanced;
import noppes.npcs.entity.data.DataStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.stats.HideDelayStore;

/**
 * Adds extra fields to the NPC spawn data: return-to-start, navigation and moving path, faction
 * options, transform state, resistances, melee data and the hide delay. {@code readSpawnData}
 * applies each of them only when its key is present.
 */
@Mixin(value = EntityNPCInterface.class, remap = false)
public abstract class MixinEntityNPCSpawnDataExpand {
    /**
     * Shadowed NPC data that both hooks dereference without null checks, so all four must be set
     * before spawn data is written or read.
     */
    @Shadow public DataAI ais;
    @Shadow public DataAdvanced advanced;
    @Shadow public DataStats stats;
    @Shadow public DataTransform transform;

    /**
     * Keys are added to the tag returned upstream, and a null tag is left alone. The key names
     * must match those read in symebex$applyMissingKeys.
     */
    @Inject(method = "writeSpawnData()Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"), remap = false)
    private void symebex$addMissingKeys(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag c = cir.getReturnValue();
        if (c == null) { return; }
        c.putBoolean("ReturnToStart", ais.returnToStart);
        c.putInt("NavigationType", ais.getNavigationType());
        List<int[]> path = ais.getMovingPath();
        // The path is stored as a list of int arrays and read back with the matching
        // NBTTags.getIntegerArraySet.
        c.put("MovingPathData", NBTTags.nbtIntegerArraySet(path));
        c.putInt("MovingPathType", ais.getMovingPathType());
        c.putBoolean("MovingPathPauses", ais.getMovingPathPauses());
        c.putBoolean("FactionAttackOther", advanced.attackOtherFactions);
        c.putBoolean("FactionDefend", advanced.defendFaction);
        c.put("FactionOptions", advanced.factions.save(new CompoundTag()));
        c.putBoolean("TransformIsActive", transform.isActive);
        c.put("Resistances", stats.resistances.save());
        c.put("MeleeData", stats.melee.save(new CompoundTag()));
        // The hide delay comes from HideDelayStore for this stats object rather than from a
        // DataStats field.
        c.putInt("SymeBexHideDelay", HideDelayStore.get(stats));
    }

    @Inject(method = "readSpawnData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void symebex$applyMissingKeys(CompoundTag c, CallbackInfo ci) {
        if (c == null) { return; }
        if (c.contains("ReturnToStart")) { ais.returnToStart = c.getBoolean("ReturnToStart"); }
        if (c.contains("NavigationType")) { ais.setNavigationType(c.getInt("NavigationType")); }
        if (c.contains("MovingPathData")) {
            // The cast requires MovingPathData to hold a list tag, which is how writeSpawnData
            // stores it.
            ais.setMovingPath(NBTTags.getIntegerArraySet((ListTag) c.get("MovingPathData")));
            // Type and pauses go through a single setter, so both keys must be present, and they
            // are applied only when a path was applied as well.
            if (c.contains("MovingPathType") && c.contains("MovingPathPauses")) {
                ais.setMovingPathType(c.getInt("MovingPathType"), c.getBoolean("MovingPathPauses"));
            }
        }
        if (c.contains("FactionAttackOther")) { advanced.attackOtherFactions = c.getBoolean("FactionAttackOther"); }
        if (c.contains("FactionDefend")) { advanced.defendFaction = c.getBoolean("FactionDefend"); }
        if (c.contains("FactionOptions")) { advanced.factions.load(c.getCompound("FactionOptions")); }
        if (c.contains("TransformIsActive")) { transform.isActive = c.getBoolean("TransformIsActive"); }
        if (c.contains("Resistances")) { stats.resistances.readToNBT(c.getCompound("Resistances")); }
        if (c.contains("MeleeData")) { stats.melee.load(c.getCompound("MeleeData")); }
        // Unlike the other fields, the hide delay has no contains check here; the whole tag goes
        // to HideDelayStore.read.
        HideDelayStore.read(stats, c);
    }
}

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
        c.m_128379_("ReturnToStart", ais.returnToStart);
        c.m_128405_("NavigationType", ais.getNavigationType());
        List<int[]> path = ais.getMovingPath();
        c.m_128365_("MovingPathData", NBTTags.nbtIntegerArraySet(path));
        c.m_128405_("MovingPathType", ais.getMovingPathType());
        c.m_128379_("MovingPathPauses", ais.getMovingPathPauses());
        c.m_128379_("FactionAttackOther", advanced.attackOtherFactions);
        c.m_128379_("FactionDefend", advanced.defendFaction);
        c.m_128365_("FactionOptions", advanced.factions.save(new CompoundTag()));
        c.m_128379_("TransformIsActive", transform.isActive);
        c.m_128365_("Resistances", stats.resistances.save());
        c.m_128365_("MeleeData", stats.melee.save(new CompoundTag()));
        // The hide delay is always written, and reading it back is left to HideDelayStore.read.
        c.m_128405_("SymeBexHideDelay", HideDelayStore.get(stats));
    }

    /**
     * TAIL runs after upstream reading, so keys present here override whatever upstream set. A
     * missing key leaves the current value, so tags without these keys still load.
     */
    @Inject(method = "readSpawnData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"), remap = false)
    private void symebex$applyMissingKeys(CompoundTag c, CallbackInfo ci) {
        if (c == null) { return; }
        if (c.m_128441_("ReturnToStart")) { ais.returnToStart = c.m_128471_("ReturnToStart"); }
        if (c.m_128441_("NavigationType")) { ais.setNavigationType(c.m_128451_("NavigationType")); }
        if (c.m_128441_("MovingPathData")) {
            // The cast expects the list tag written above. Any other tag type under this key
            // throws ClassCastException.
            ais.setMovingPath(NBTTags.getIntegerArraySet((ListTag) c.m_128423_("MovingPathData")));
            // Type and pauses are applied only together and only with the path data, because one
            // setter takes both.
            if (c.m_128441_("MovingPathType") && c.m_128441_("MovingPathPauses")) {
                ais.setMovingPathType(c.m_128451_("MovingPathType"), c.m_128471_("MovingPathPauses"));
            }
        }
        if (c.m_128441_("FactionAttackOther")) { advanced.attackOtherFactions = c.m_128471_("FactionAttackOther"); }
        if (c.m_128441_("FactionDefend")) { advanced.defendFaction = c.m_128471_("FactionDefend"); }
        if (c.m_128441_("FactionOptions")) { advanced.factions.load(c.m_128469_("FactionOptions")); }
        if (c.m_128441_("TransformIsActive")) { transform.isActive = c.m_128471_("TransformIsActive"); }
        if (c.m_128441_("Resistances")) { stats.resistances.readToNBT(c.m_128469_("Resistances")); }
        if (c.m_128441_("MeleeData")) { stats.melee.load(c.m_128469_("MeleeData")); }
        // Called without a presence check. Whether the key exists is left to HideDelayStore.read.
        HideDelayStore.read(stats, c);
    }
}

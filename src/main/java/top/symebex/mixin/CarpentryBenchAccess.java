/*
 * Mixin accessor that exposes the block position stored in the carpentry bench container's pos
 * field, applied without remapping.
 */
package top.symebex.mixin;

import net.minecraft.core.BlockPos;

import noppes.npcs.containers.ContainerCarpentryBench;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ContainerCarpentryBench.class, remap = false)
public interface CarpentryBenchAccess {
    @Accessor(value = "pos", remap = false)
    BlockPos symebex$pos();
}

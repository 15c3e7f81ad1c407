package top.symebex.mixin;

import net.minecraft.world.entity.player.Player;

import noppes.npcs.containers.ContainerCarpentryBench;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The player a carpentry bench was opened for, whose availability decides its result.
 */
@Mixin(value = ContainerCarpentryBench.class, remap = false)
public interface ContainerCarpentryBenchAccess {
    @Accessor("player")
    Player symebex$getPlayer();
}

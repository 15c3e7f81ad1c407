/*
 * Replaces spawning a clone from the mob spawner tool with CloneMounts.spawn, so the clone's
 * mounts come along.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import noppes.npcs.packets.server.SPacketToolMobSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.clone.CloneMounts;

/** Spawn clones through CloneMounts so mounts come along with them. */
@Mixin(value = SPacketToolMobSpawner.class, remap = false)
public abstract class MixinCloneMountSpawn {
    @Inject(method = "spawnClone", at = @At("HEAD"), cancellable = true, require = 1)
    private static void symebex$spawnWholeMount(CompoundTag tag, double x, double y, double z,
        Level world, CallbackInfoReturnable<Entity> cir) {
        // Setting a return value at HEAD cancels the original every time, so the original
        // spawnClone body never runs; null is passed as the last argument.
        cir.setReturnValue(CloneMounts.spawn(tag, x, y, z, world, null));
    }
}

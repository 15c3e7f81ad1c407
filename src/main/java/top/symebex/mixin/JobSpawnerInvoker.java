/*
 * Mixin invoker that lets other code call JobSpawner's spawnEntity with an NBT compound and get
 * back the living entity it spawned.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.roles.JobSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = JobSpawner.class, remap = false)
public interface JobSpawnerInvoker {
    @Invoker("spawnEntity")
    LivingEntity symebex$spawnEntity(CompoundTag compound);
}

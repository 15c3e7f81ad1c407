/*
 * Mixin setter accessor that assigns the LivingEntity stored in MarkData's entity field.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.controllers.data.MarkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = MarkData.class, remap = false)
public interface MarkDataAccess {
    @Accessor("entity")
    void symebex$entity(LivingEntity entity);
}

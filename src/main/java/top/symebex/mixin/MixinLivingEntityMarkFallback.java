/*
 * Gives every living entity a slot that holds its cached MarkData, reached through
 * MarkFallbackAccess.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.controllers.data.MarkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.marks.MarkFallbackAccess;

@Mixin(LivingEntity.class)
public abstract class MixinLivingEntityMarkFallback implements MarkFallbackAccess {

    /**
     * Null until MarkData.get first runs for this entity, which then fills it.
     */
    @Unique
    private MarkData symebex$markFallback;

    @Override
    public MarkData symebex$markFallback() {
        return this.symebex$markFallback;
    }

    @Override
    public void symebex$markFallback(MarkData markData) {
        this.symebex$markFallback = markData;
    }
}

/*
 * Accessor that lets other code overwrite RangedAttribute.maxValue; @Mutable lets the accessor
 * assign the field even if it is declared final.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for RangedAttribute.maxValue.
 */
@Mixin(RangedAttribute.class)
public interface MixinRangedAttributeAccessor {

    @Mutable
    @Accessor("maxValue")
    void setMaxValue(double value);
}

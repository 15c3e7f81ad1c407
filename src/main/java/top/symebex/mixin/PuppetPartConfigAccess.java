/*
 * Mixin accessors on the host's JobPuppet.PartConfig that back PartConfigAccessor's getters and
 * setters with the fields offsetX, offsetY and offsetZ, so callers can read and move one part.
 */
package top.symebex.mixin;

import noppes.npcs.roles.JobPuppet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import top.symebex.puppet.PartConfigAccessor;

/**
 * Gives PartConfigAccessor its implementation: the offsets of one puppet part config.
 */
@Mixin(value = JobPuppet.PartConfig.class, remap = false)
public interface PuppetPartConfigAccess extends PartConfigAccessor {
    @Override
    @Accessor("offsetX")
    float symebex$getOffsetX();

    @Override
    @Accessor("offsetY")
    float symebex$getOffsetY();

    @Override
    @Accessor("offsetZ")
    float symebex$getOffsetZ();

    /**
     * The setters reuse the getters' field names. The void return and single argument make them
     * setters.
     */
    @Override
    @Accessor("offsetX")
    void symebex$setOffsetX(float offsetX);

    @Override
    @Accessor("offsetY")
    void symebex$setOffsetY(float offsetY);

    @Override
    @Accessor("offsetZ")
    void symebex$setOffsetZ(float offsetZ);
}

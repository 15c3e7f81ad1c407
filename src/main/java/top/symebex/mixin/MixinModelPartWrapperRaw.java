/*
 * Gives ModelPartWrapper raw setters that write position and rotation straight to the part it
 * wraps. Both setters check mcPart first and fall back to mpmPart, so a wrapper holding both
 * updates only mcPart, and one holding neither ignores the call.
 */
package top.symebex.mixin;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import noppes.npcs.client.parts.ModelPartWrapper;
import noppes.npcs.shared.client.model.NopModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

import top.symebex.perf.client.ModelPartWrapperRaw;

/**
 * Raw position and rotation setters that write the transform straight onto the
 * wrapped part: the vanilla {@link ModelPart} if present, otherwise the
 * {@link NopModelPart}.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(value = ModelPartWrapper.class, remap = false)
public abstract class MixinModelPartWrapperRaw implements ModelPartWrapperRaw {

    /**
     * May be null; the setters then fall back to mpmPart.
     */
    @Shadow(remap = false)
    protected ModelPart mcPart;

    @Shadow(remap = false)
    protected NopModelPart mpmPart;

    @Override
    @Unique
    public void cnpcyouhua$setPosRaw(float x, float y, float z) {
        if (this.mcPart != null) {
            this.mcPart.m_104227_(x, y, z);
        } else if (this.mpmPart != null) {
            this.mpmPart.setPos(x, y, z);
        }
    }

    @Override
    @Unique
    public void cnpcyouhua$setRotRaw(float x, float y, float z) {
        if (this.mcPart != null) {
            this.mcPart.m_171327_(x, y, z);
        } else if (this.mpmPart != null) {
            // NopModelPart rotation is set by assigning its three angle fields directly, in the
            // same x, y, z order as the arguments.
            this.mpmPart.xRot = x;
            this.mpmPart.yRot = y;
            this.mpmPart.zRot = z;
        }
    }
}

/*
 * Mixin that gives ModelPartWrapper raw position and rotation setters that write directly to the
 * wrapped part. The vanilla ModelPart is used if present, otherwise the NopModelPart, and nothing
 * happens when both are null. Position goes through each part's setPos. Rotation uses
 * ModelPart.setRotation, or direct writes to xRot, yRot and zRot on a NopModelPart.
 */
package bin.cnpcplus.mixin.perf;

import bin.cnpcplus.perf.client.ModelPartWrapperRaw;

import net.minecraft.client.model.geom.ModelPart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import noppes.npcs.client.parts.ModelPartWrapper;
import noppes.npcs.shared.client.model.NopModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = ModelPartWrapper.class, remap = false)
@OnlyIn(Dist.CLIENT)
public abstract class MixinModelPartWrapperRaw implements ModelPartWrapperRaw
{

    /**
     * When both parts are set, mcPart takes precedence in both setters and mpmPart is left
     * untouched.
     */
    @Shadow(remap = false) protected ModelPart mcPart;
    @Shadow(remap = false) protected NopModelPart mpmPart;

    @Override
    @Unique
    public void symebex$setPosRaw(float x, float y, float z)
    {
        if (this.mcPart != null)
            this.mcPart.setPos(x, y, z);
        else if (this.mpmPart != null)
            this.mpmPart.setPos(x, y, z);
    }

    @Override
    @Unique
    public void symebex$setRotRaw(float x, float y, float z)
    {
        if (this.mcPart != null)
            this.mcPart.setRotation(x, y, z);
        else if (this.mpmPart != null)
        {
            this.mpmPart.xRot = x;
            this.mpmPart.yRot = y;
            this.mpmPart.zRot = z;
        }
    }
}

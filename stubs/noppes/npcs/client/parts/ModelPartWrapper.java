// Stand-in for the NPC mod's ModelPartWrapper: only what this project uses.
package noppes.npcs.client.parts;

import net.minecraft.client.model.geom.ModelPart;
import noppes.npcs.shared.client.model.NopModelPart;

// One body part of an NPC's model, either a vanilla model part or one of the mod's own.
public class ModelPartWrapper {
    protected ModelPart mcPart;
    protected NopModelPart mpmPart;

    public ModelPartWrapper(ModelPart part) {
        this.mcPart = part;
    }

    public ModelPartWrapper(NopModelPart part) {
        this.mpmPart = part;
    }

    public void setRotation(float x, float y, float z) {
        if (mcPart != null) {
            mcPart.setRotation(x, y, z);
        } else if (mpmPart != null) {
            mpmPart.xRot = x;
            mpmPart.yRot = y;
            mpmPart.zRot = z;
        }
    }
}

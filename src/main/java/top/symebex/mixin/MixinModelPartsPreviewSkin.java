package top.symebex.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.entity.EntityCustomNpc;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The model-parts GUI previews (GuiMpmPart and EyesPart) read the NPC's
 * textureLocation field directly. The read is redirected so the skin is
 * resolved through the NPC's entity renderer instead.
 */
@Mixin(targets = {
    "noppes.npcs.client.gui.custom.GuiCreationNewParts$GuiMpmPart",
    "noppes.npcs.client.gui.custom.GuiCreationNewParts$EyesPart"
}, remap = false)
public abstract class MixinModelPartsPreviewSkin {

    // Both method names are listed; require = 1 makes mixin application fail when no
    // textureLocation read is matched, instead of the preview quietly keeping the field value.
    @Redirect(method = {"renderModel", "render"}, at = @At(value = "FIELD",
              target = "Lnoppes/npcs/entity/EntityCustomNpc;textureLocation:Lnet/minecraft/resources/ResourceLocation;"),
              require = 1)
    private ResourceLocation symebex$resolvePreviewSkin(EntityCustomNpc npc) {
        // The skin comes from the renderer registered for this NPC, not from the stored field.
        return Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(npc).getTextureLocation(npc);
    }
}

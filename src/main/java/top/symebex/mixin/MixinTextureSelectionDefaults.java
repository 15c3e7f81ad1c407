/*
 * After the texture picker is constructed, the picker types 1 and 2 start in a preset customnpcs
 * directory when no original texture was given.
 */
package top.symebex.mixin;

import noppes.npcs.client.gui.select.GuiTextureSelection;
import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens cloak/overlay pickers in their directory when the designer has no selection.
 */
@Mixin(value = GuiTextureSelection.class, remap = false)
public abstract class MixinTextureSelectionDefaults {

    @Shadow private String location;
    @Shadow private String selectedDomain;

    @Inject(method = "<init>", at = @At("RETURN"), require = 1)
    private void symebex$defaultDirectory(EntityNPCInterface npc, String origTexture, int type, CallbackInfo ci) {
        // Runs only when origTexture is null or empty and the type is 1 or 2. Type 1 starts in
        // textures/cloak/ and type 2 in textures/overlays/; in every other case the constructor's
        // own choice is kept.
        if ((origTexture == null || origTexture.isEmpty()) && (type == 1 || type == 2)) {
            this.selectedDomain = "customnpcs";
            this.location = type == 1 ? "textures/cloak/" : "textures/overlays/";
        }
    }
}

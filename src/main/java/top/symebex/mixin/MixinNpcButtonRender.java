/*
 * Wraps renderWidget on six NPC button classes so ButtonFeedback.begin runs before each button
 * draws and ButtonFeedback.end runs after it, both getting the same GuiGraphics.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;

import noppes.npcs.shared.client.gui.components.GuiButtonBiDirectional;
import noppes.npcs.shared.client.gui.components.GuiButtonNextPage;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiMenuSideButton;
import noppes.npcs.shared.client.gui.components.GuiMenuTopButton;
import noppes.npcs.shared.client.gui.components.GuiMenuTopIconButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.ButtonFeedback;

/**
 * RETURN injects before each return of renderWidget, so every normal exit pairs end with the begin
 * from HEAD for the same button.
 */
@Mixin(value = {GuiButtonNop.class, GuiMenuTopButton.class, GuiMenuSideButton.class, GuiMenuTopIconButton.class, GuiButtonBiDirectional.class, GuiButtonNextPage.class}, remap = false)
public abstract class MixinNpcButtonRender { @Inject(method = "renderWidget", at = @At("HEAD"), require = 1) private void symebex$down(final GuiGraphics g, final int x, final int y, final float partial, final CallbackInfo ci) { ButtonFeedback.begin((GuiButtonNop)(Object)this, g); } @Inject(method = "renderWidget", at = @At("RETURN"), require = 1) private void symebex$bevel(final GuiGraphics g, final int x, final int y, final float partial, final CallbackInfo ci) { ButtonFeedback.end((GuiButtonNop)(Object)this, g); } }

/*
 * Adds a clone preview panel to the mob spawner selector and exposes it through ClonePreviewHost.
 * init creates the preview once and only clears it on later inits. Each render selects the active
 * tab's current entry and draws it in an 80 by 84 box. save and removed clear the preview.
 * setGuiData replies tagged for another tab are dropped.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.GuiNpcMobSpawnerSelector;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.client.ClonePreview;
import top.symebex.clone.client.ClonePreviewHost;

@Mixin(value = GuiNpcMobSpawnerSelector.class, remap = false)
public abstract class MixinGuiMobSpawnerSelectorPreview extends GuiBasic implements ClonePreviewHost {
    @Shadow public int activeTab;
    @Shadow public abstract String getSelected();
    /**
     * Null until the first init, so render and both clear hooks check for null before use.
     */
    @Unique private ClonePreview symebex$preview;

    @Override
    public ClonePreview symebex$clonePreview() {
        return symebex$preview;
    }

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$init(CallbackInfo ci) {
        if (symebex$preview == null) {
            symebex$preview = new ClonePreview();
        } else {
            // A repeated init reuses the same preview object and only clears it.
            symebex$preview.clear();
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        if (symebex$preview == null) return;
        // Called every frame with the current tab and selection, so a changed choice shows on the
        // next frame without extra hooks.
        symebex$preview.select(2, activeTab, getSelected());
        // The box origin sits 171 pixels right of and 129 pixels below the screen's top-left
        // corner.
        symebex$preview.render(this, g, guiLeft + 171, guiTop + 129, 80, 84);
    }

    @Inject(method = "save", at = @At("HEAD"), require = 1)
    private void symebex$close(CallbackInfo ci) {
        if (symebex$preview != null) symebex$preview.clear();
    }

    @Override
    public void removed() {
        // Cleared before the host's removed runs.
        if (symebex$preview != null) symebex$preview.clear();
        super.removed();
    }

    /**
     * A reply with no SymeBexCloneListTab key reads as 0 through getInt, so it is kept only while
     * tab 0 is active.
     */
    @Inject(method = "setGuiData", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$listTab(CompoundTag data, CallbackInfo ci) {
        // Replies with no data, or whose SymeBexCloneListTab differs from the active tab, are
        // dropped so a late reply cannot replace the list shown now.
        if (data == null || data.getInt("SymeBexCloneListTab") != activeTab) ci.cancel();
    }
}

/*
 * Adds widgets and a clone preview to the mob spawner screen by hooking its lifecycle. Init builds
 * or resets the preview and adds buttons 90 and 91. Their clicks are caught before the screen's
 * own handler. Render redraws the preview every frame from the current tab and list selection.
 * Save and removal clear the preview, and incoming list data is filtered by tab. All of this works
 * through the shadowed scroll, activeTab and static showingClones.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.GuiNpcMobSpawner;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.clone.CloneMounts;
import top.symebex.clone.client.CloneEditorClient;
import top.symebex.clone.client.ClonePreview;
import top.symebex.clone.client.ClonePreviewHost;
import top.symebex.wand.network.WandNpcPacket;

// Adds a copy-riders toggle, a copy-and-edit button and a preview of the selected clone to the mob spawner GUI.
@Mixin(value = GuiNpcMobSpawner.class, remap = false)
public abstract class MixinGuiMobSpawnerPreview extends GuiNPCInterface implements ClonePreviewHost {
    @Shadow private GuiCustomScrollNop scroll;
    @Shadow private int activeTab;
    @Shadow private static int showingClones;

    @Unique private ClonePreview symebex$preview;

    @Override
    public ClonePreview symebex$clonePreview() {
        return this.symebex$preview;
    }

    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$init(CallbackInfo ci) {
        // Init can run more than once on the same screen, so an existing preview is cleared and
        // reused rather than replaced.
        if (this.symebex$preview == null) this.symebex$preview = new ClonePreview();
        else this.symebex$preview.clear();

        this.addLabel(new GuiLabel(90, "symebex.clone.copyRiders", this.guiLeft + 171, this.guiTop + 57));
        // The toggle starts at index 1 ("gui.yes") when the held main-hand item already has copy
        // riders set.
        this.addButton(new GuiButtonNop(this, 90, this.guiLeft + 171, this.guiTop + 70, 80, 20,
                new String[]{"gui.no", "gui.yes"}, CloneMounts.copyRiders(this.player.getMainHandItem()) ? 1 : 0));
        this.addButton(new GuiButtonNop(this, 91, this.guiLeft + 171, this.guiTop + 95, 80, 20, "symebex.clone.copyAndEdit"));
        // Disabled when showingClones is 1 or when an editor request for this screen is still
        // pending.
        this.getButton(91).setEnabled(showingClones != 1 && !CloneEditorClient.isPending(this));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$toggleRiders(GuiButtonNop button, CallbackInfo ci) {
        if (button.id == 91) {
            // Cancelled before any check, so the original handler never sees id 91 even when
            // nothing is selected.
            ci.cancel();
            // There is no name when showingClones is 1 or the list is missing, and then the click
            // does nothing.
            String name = showingClones == 1 || this.scroll == null ? null : this.scroll.getSelected();
            if (name != null) {
                CloneEditorClient.begin(this, showingClones == 2, false, this.activeTab, name, null);
                // Re-read after begin, so the button greys out while the request it just started
                // is pending.
                this.getButton(91).setEnabled(!CloneEditorClient.isPending(this));
            }
            return;
        }

        if (button.id != 90) return;
        boolean copy = button.getValue() == 1;
        // The choice is stored on the held item and also passed to the wand packet.
        CloneMounts.setCopyRiders(this.player.getMainHandItem(), copy);
        WandNpcPacket.setCopyRiders(copy);
        ci.cancel();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The screen draws first, so the preview is painted on top in the column under the two
        // buttons.
        super.render(graphics, mouseX, mouseY, partialTicks);
        if (this.symebex$preview == null) return;
        // While a sub-GUI is open the preview is cleared rather than drawn behind it.
        if (this.hasSubGui()) {
            this.symebex$preview.clear();
            return;
        }
        // Selection is handed over every frame, so the preview follows tab and list changes
        // without separate events.
        this.symebex$preview.select(showingClones, this.activeTab,
                showingClones == 1 || this.scroll == null ? null : this.scroll.getSelected());
        this.symebex$preview.render(this, graphics, this.guiLeft + 171, this.guiTop + 128, 80, 85);
    }

    @Inject(method = "save", at = @At("HEAD"), require = 1)
    private void symebex$close(CallbackInfo ci) {
        // Runs at the start of save, so the preview is released whenever the screen saves.
        if (this.symebex$preview != null) this.symebex$preview.clear();
    }

    @Override
    public void removed() {
        // Cleared before the superclass teardown runs.
        if (this.symebex$preview != null) this.symebex$preview.clear();
        super.removed();
    }

    // Only lets data through when it is tagged for the clone list tab currently showing, clearing the
    // selection first; all other data is dropped.
    @Inject(method = "setGuiData", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$listTab(CompoundTag compound, CallbackInfo ci) {
        // getInt yields 0 for a missing key, so untagged data passes only while showingClones is 2
        // and activeTab is 0.
        if (showingClones == 2 && compound != null && compound.getInt("SymeBexCloneListTab") == this.activeTab) {
            if (this.scroll != null) this.scroll.clearSelection();
            return;
        }
        ci.cancel();
    }
}

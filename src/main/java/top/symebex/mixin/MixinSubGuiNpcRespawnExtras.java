/*
 * Extends the respawn panel with a hide-delay field and a death-effect button, both read from and
 * written to the shadowed DataStats. Init adds the delay label and field, both enabled only when
 * hideKilledBody is set, plus the effect label and button. At its head, buttonEvent opens the
 * effect editor and cancels stock handling. At its tail, buttonEvent turns the delay controls on
 * or off again from the flag. The delay is saved when its field loses focus.
 */
package top.symebex.mixin;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import noppes.npcs.client.gui.SubGuiNpcRespawn;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.client.SubGuiDropFx;
import top.symebex.stats.DeathFxStore;
import top.symebex.stats.HideDelayStore;

/**
 * Respawn Timers panel. Adds a configurable delay before a killed body is hidden,
 * and a button for death effects.
 *
 * The delay field is enabled only while "hideKilledBody" is set.
 */
@Mixin(value = SubGuiNpcRespawn.class, remap = false)
@OnlyIn(Dist.CLIENT)
public abstract class MixinSubGuiNpcRespawnExtras implements ITextfieldListener {

    @Shadow(remap = false)
    private DataStats stats;

    /** Delay field id. */
    @Unique private static final int TF_DELAY = 8;

    /**
     * The death-effect label and button share id 60.
     */
    @Unique private static final int BTN_FX = 60;

    /**
     * These fields are null until init has run; the tail hook returns early in that case.
     */
    @Unique private GuiTextFieldNop symebex$delayTf;
    @Unique private GuiLabel symebex$delayLabel;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addDelayAndFx(CallbackInfo ci) {
        SubGuiNpcRespawn self = (SubGuiNpcRespawn) (Object) this;
        boolean hideOn = stats.hideKilledBody;

        symebex$delayLabel = new GuiLabel(TF_DELAY, "symebex.respawn.hidedelay",
                self.guiLeft + 5, self.guiTop + 110, "guihint.symebex.hidedelay");
        symebex$delayLabel.enabled = hideOn;
        self.addLabel(symebex$delayLabel);

        // The field starts with the stored delay as text.
        symebex$delayTf = new GuiTextFieldNop(TF_DELAY, self, self.guiLeft + 122, self.guiTop + 106, 50, 18,
                String.valueOf(HideDelayStore.get(stats)));
        symebex$delayTf.numbersOnly = true;
        // Accepts whole numbers from 0 to 1200, with 5 as the default.
        symebex$delayTf.setMinMaxDefault(0, 1200, 5);
        symebex$delayTf.enabled = hideOn;
        self.addTextField(symebex$delayTf);

        // Death effect entry: opens the DropFx editor, saved to DeathFxStore.
        self.addLabel(new GuiLabel(BTN_FX, "symebex.respawn.deathfx",
                self.guiLeft + 5, self.guiTop + 135));
        // The button label shows the death-effect count as it is when init runs.
        self.addButton(new GuiButtonNop(self, BTN_FX,
                self.guiLeft + 122, self.guiTop + 130, 80, 20, symebex$fxButtonText()));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$openFx(GuiButtonNop button, CallbackInfo ci) {
        if (button == null) return;
        if (button.id == BTN_FX) {
            SubGuiNpcRespawn self = (SubGuiNpcRespawn) (Object) this;
            // The editor gets the apply callback and the current death-effect list; cancelling
            // keeps the stock handler from also acting on id 60.
            self.setSubGui(new SubGuiDropFx(this::symebex$applyFx, DeathFxStore.get(stats)));
            ci.cancel();
        }
    }

    @Inject(method = "buttonEvent", at = @At("TAIL"), remap = false)
    private void symebex$syncDelayBox(GuiButtonNop button, CallbackInfo ci) {
        // Keep the delay box in lock-step with the checkbox.
        if (symebex$delayTf == null || symebex$delayLabel == null) return;
        // The flag is read after the stock handler has run, so a toggle made in this same event is
        // picked up.
        boolean hideOn = stats.hideKilledBody;
        symebex$delayTf.enabled = hideOn;
        symebex$delayLabel.enabled = hideOn;
    }

    @Inject(method = "unFocused", at = @At("HEAD"), remap = false)
    private void symebex$saveDelay(GuiTextFieldNop textfield, CallbackInfo ci) {
        // Only the delay field, id 8, is saved here; every other field is left to the stock
        // handler.
        if (textfield == null || textfield.id != TF_DELAY) return;
        HideDelayStore.put(stats, textfield.getInteger());
    }

    /** 死亡 FX 编辑器回传：落库。 */
    @Unique
    private void symebex$applyFx(List<top.symebex.drop.fx.DropFxConfig> fxs) {
        // Replaces the stored death-effect list for these stats with the list the editor returns.
        DeathFxStore.put(stats, fxs);
    }

    @Unique
    private String symebex$fxButtonText() {
        // A count of zero or less shows the no-effect text; otherwise the count is formatted into
        // fxcount.
        int n = DeathFxStore.size(stats);
        return n <= 0 ? I18n.get("symebex.respawn.nofx")
                      : I18n.get("symebex.respawn.fxcount", n);
    }
}

/*
 * Extends the ranged projectile panel; every read and write goes through the shadowed stats
 * object. Init hides the stock effect, amplifier and trail buttons and disables the time field. It
 * then adds a buff button, an effect button, and three spin labels and fields. At its head,
 * buttonEvent opens the buff or effect editor and cancels stock handling; for button 66 it first
 * saves the spin fields. At its tail, buttonEvent shows or hides the spin controls again. Spin
 * values are saved when a field loses focus and again before button 66 is handled.
 */
package top.symebex.mixin;

import bin.cnpcplus.melee.client.SubGuiMeleeBuffs;

import java.util.List;

import net.minecraft.client.resources.language.I18n;

import noppes.npcs.client.gui.SubGuiNpcProjectiles;
import noppes.npcs.entity.data.DataRanged;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.client.SubGuiDropFx;
import top.symebex.ranged.RangedBuffStore;
import top.symebex.ranged.RangedFxStore;
import top.symebex.ranged.RangedSpinStore;

/** Ranged config panel. Adds a buff editor, an effect editor and per-axis spin speed fields. */
@Mixin(value = SubGuiNpcProjectiles.class, remap = false)
public abstract class MixinSubGuiNpcProjectilesExtras {

    @Shadow(remap = false) private DataRanged stats;

    /**
     * The button ids 60 and 61 and the field ids 12 to 14 identify the added controls in
     * buttonEvent and unFocused.
     */
    private static final int BTN_BUFFS = 60;
    private static final int BTN_FX    = 61;
    private static final int TF_SPIN_X = 12;
    private static final int TF_SPIN_Y = 13;
    private static final int TF_SPIN_Z = 14;

    /**
     * These fields are null until init has run; the tail hook checks for null before touching
     * them.
     */
    @Unique private GuiTextFieldNop symebex$spinTfX;
    @Unique private GuiTextFieldNop symebex$spinTfY;
    @Unique private GuiTextFieldNop symebex$spinTfZ;
    @Unique private GuiLabel symebex$spinLabelX;
    @Unique private GuiLabel symebex$spinLabelY;
    @Unique private GuiLabel symebex$spinLabelZ;

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$replaceEffectAndTrailControls(CallbackInfo ci) {
        SubGuiNpcProjectiles self = (SubGuiNpcProjectiles) (Object) this;
        // Hide the stock effect and trail controls.
        GuiButtonNop oldEffect = self.getButton(4);
        // The chained assignment sets shown, visible and active to false in one statement, so the
        // stock button cannot be seen or pressed.
        if (oldEffect != null) oldEffect.shown = oldEffect.visible = oldEffect.active = false;
        GuiTextFieldNop oldTime = self.getTextField(5);
        // The stock time field is disabled, not removed.
        if (oldTime != null) oldTime.enabled = false;
        GuiButtonNop oldAmp = self.getButton(10);
        if (oldAmp != null) oldAmp.shown = oldAmp.visible = oldAmp.active = false;

        // The label shows the buff count as it is when init runs.
        self.addButton(new GuiButtonNop(self, BTN_BUFFS,
                self.guiLeft + 40, self.guiTop + 160, 100, 20, symebex$buffButtonText()));

        GuiButtonNop oldTrail = self.getButton(5);
        if (oldTrail != null) oldTrail.shown = oldTrail.visible = oldTrail.active = false;
        self.addButton(new GuiButtonNop(self, BTN_FX,
                self.guiLeft + 60, self.guiTop + 190, 76, 20, symebex$fxButtonText()));

        // The spin controls are enabled only when both 3D rendering and spinning are on; the tail
        // hook repeats this check after each button event.
        boolean showSpin = stats.getRender3D() && stats.getSpins();
        // Each label uses the same id as its field, 12, 13 or 14, and carries a per-axis hint key.
        symebex$spinLabelX = new GuiLabel(TF_SPIN_X, "X", self.guiLeft + 122, self.guiTop + 135, "guihint.symebex.spinspeed");
        symebex$spinLabelY = new GuiLabel(TF_SPIN_Y, "Y", self.guiLeft + 166, self.guiTop + 135, "guihint.symebex.spinspeedy");
        symebex$spinLabelZ = new GuiLabel(TF_SPIN_Z, "Z", self.guiLeft + 210, self.guiTop + 135, "guihint.symebex.spinspeedz");
        symebex$spinLabelX.enabled = showSpin;
        symebex$spinLabelY.enabled = showSpin;
        symebex$spinLabelZ.enabled = showSpin;
        self.addLabel(symebex$spinLabelX);
        self.addLabel(symebex$spinLabelY);
        self.addLabel(symebex$spinLabelZ);
        symebex$spinTfX = symebex$createSpinField(self, TF_SPIN_X, self.guiLeft + 131, self.guiTop + 130, RangedSpinStore.AXIS_X, showSpin);
        symebex$spinTfY = symebex$createSpinField(self, TF_SPIN_Y, self.guiLeft + 175, self.guiTop + 130, RangedSpinStore.AXIS_Y, showSpin);
        symebex$spinTfZ = symebex$createSpinField(self, TF_SPIN_Z, self.guiLeft + 219, self.guiTop + 130, RangedSpinStore.AXIS_Z, showSpin);
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$openSubGuis(GuiButtonNop button, CallbackInfo ci) {
        if (button == null) return;
        SubGuiNpcProjectiles self = (SubGuiNpcProjectiles) (Object) this;
        // The hook does not cancel here, so the stock handler for button 66 still runs after the
        // three fields have been written to RangedSpinStore.
        if (button.id == 66) {
            symebex$saveSpinField(symebex$spinTfX, 0);
            symebex$saveSpinField(symebex$spinTfY, 1);
            symebex$saveSpinField(symebex$spinTfZ, 2);
        }
        // Cancelling stops the stock handler from also acting on this id.
        if (button.id == BTN_BUFFS) {
            self.setSubGui(new SubGuiMeleeBuffs(RangedBuffStore.tableFor(stats)));
            ci.cancel();
        } else if (button.id == BTN_FX) {
            // The effect editor gets four things: the apply callback, the current effect list, the
            // follows flag, and a setter that writes follows straight back to stats.
            self.setSubGui(new SubGuiDropFx(this::symebex$applyFx, RangedFxStore.get(stats),
                    RangedFxStore.follows(stats), v -> RangedFxStore.setFollows(stats, v)));
            ci.cancel();
        }
    }

    @Inject(method = "buttonEvent", at = @At("TAIL"), remap = false)
    private void symebex$syncSpinBox(GuiButtonNop button, CallbackInfo ci) {
        // buttonEvent can run before init has created the fields; this guard covers that case.
        if (symebex$spinTfX == null) return;
        boolean show = stats.getRender3D() && stats.getSpins();
        symebex$spinTfX.enabled = show;
        symebex$spinTfY.enabled = show;
        symebex$spinTfZ.enabled = show;
        symebex$spinLabelX.enabled = show;
        symebex$spinLabelY.enabled = show;
        symebex$spinLabelZ.enabled = show;
    }

    @Inject(method = "unFocused", at = @At("HEAD"), remap = false)
    private void symebex$saveSpin(GuiTextFieldNop textfield, CallbackInfo ci) {
        if (textfield == null) return;
        // Maps field ids 12, 13 and 14 to axes 0, 1 and 2; any other field gives -1 and is
        // ignored.
        int axis = textfield.id == TF_SPIN_X ? 0 : textfield.id == TF_SPIN_Y ? 1
                : textfield.id == TF_SPIN_Z ? 2 : -1;
        if (axis < 0) return;
        symebex$saveSpinField(textfield, axis);
    }

    @Unique private void symebex$saveSpinField(GuiTextFieldNop field, int axis) {
        if (field == null) return;
        // Text that will not parse, such as "" or "-", is stored as 0. For example, "1.5" stores
        // 1.5F and "abc" stores 0F.
        try { RangedSpinStore.put(stats, axis, Float.parseFloat(field.getValue())); }
        catch (NumberFormatException ignored) { RangedSpinStore.put(stats, axis, 0F); }
    }

    @Unique private GuiTextFieldNop symebex$createSpinField(SubGuiNpcProjectiles self, int id,
                                                             int x, int y, int axis, boolean enabled) {
        GuiTextFieldNop field = new GuiTextFieldNop(id, self, x, y, 32, 18, symebex$spinText(axis));
        // numbersOnly is turned off and floatsOnly on, so decimal input such as "0.25" is
        // accepted. The range is plus or minus MAX_SPIN, with a default of 0.
        field.numbersOnly = false;
        field.floatsOnly = true;
        field.setMinMaxDefault(-RangedSpinStore.MAX_SPIN, RangedSpinStore.MAX_SPIN, 0F);
        field.enabled = enabled;
        self.addTextField(field);
        return field;
    }

    @Unique private String symebex$spinText(int axis) {
        float v = RangedSpinStore.get(stats, axis);
        // Zero is shown as "0" instead of "0.0"; a value of 2.5F is shown as "2.5".
        return v == 0F ? "0" : String.valueOf(v);
    }

    /** Callback from the effect editor: stores the edited effects. */
    @Unique
    private void symebex$applyFx(List<top.symebex.drop.fx.DropFxConfig> fxs) {
        RangedFxStore.put(stats, fxs);
    }

    @Unique
    private String symebex$buffButtonText() {
        int n = RangedBuffStore.size(stats);
        // A count of zero or less shows the no-buff text. Otherwise the count is formatted into
        // the text; 3 buffs passes 3 to the buffcount key.
        return n <= 0 ? I18n.get("symebex.melee.nobuff")
                      : I18n.get("symebex.melee.buffcount", n);
    }

    @Unique
    private String symebex$fxButtonText() {
        int n = RangedFxStore.size(stats);
        // The same rule applies to effects: zero or less shows the no-effect text, and a positive
        // count is formatted in.
        return n <= 0 ? I18n.get("symebex.projectile.nofx")
                      : I18n.get("symebex.projectile.fxcount", n);
    }
}

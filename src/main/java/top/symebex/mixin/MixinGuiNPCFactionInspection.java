/*
 * Extends the NPC faction setup screen with a damage-inspection toggle (13) and distance field
 * (14), an untargetable toggle (16), and a pursuit radius field (17) with its toggle (18). Each
 * widget reads its start value from npc.advanced through the access interfaces. A button press or
 * a field losing focus writes the new value back into npc.advanced. The whole advanced tag is then
 * sent to the server in an ADVANCED menu save. Implementing ITextfieldListener lets the screen
 * receive the unFocused callbacks for the added fields.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.client.gui.advanced.GuiNPCFactionSetup;
import noppes.npcs.constants.EnumMenuType;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketMenuSave;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.ai.DamageInspectionAccess;
import top.symebex.ai.PursuitLimit;
import top.symebex.ai.UntargetableAccess;

@Mixin(value = GuiNPCFactionSetup.class, remap = false)
public abstract class MixinGuiNPCFactionInspection implements ITextfieldListener {

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void symebex$addInspectionButton(CallbackInfo ci) {
        GuiNPCFactionSetup gui = (GuiNPCFactionSetup) (Object) this;
        // Skipped when button 13 already exists, so a repeated init does not add a second set of
        // inspection widgets.
        if (gui.getButton(13) == null) {
            boolean on = ((DamageInspectionAccess) gui.npc.advanced).symebex$isDamageInspectionEnabled();
            gui.addButton(new GuiButtonNop(gui, 13, gui.guiLeft + 4, gui.guiTop + 91, 92, 20,
                    Component.translatable(on ? "symebex.inspection.enabled" : "symebex.inspection.disabled").getString()));
            gui.getButton(13).setTooltip(Tooltip.create(Component.translatable("symebex.inspection.tooltip")));
            gui.addLabel(new GuiLabel(14, "symebex.inspection.distance", gui.guiLeft + 4, gui.guiTop + 114));
            GuiTextFieldNop distance = new GuiTextFieldNop(14, gui, gui.guiLeft + 98, gui.guiTop + 110, 45, 20,
                    Integer.toString(((DamageInspectionAccess) gui.npc.advanced).symebex$getInspectionDistance()));
            distance.numbersOnly = true;
            // Accepts whole numbers from 1 to 16, defaulting to 3.
            distance.setMinMaxDefault(1, 16, 3);
            gui.addTextField(distance);
        }
        // Same duplicate guard for the untargetable row, keyed on button 16.
        if (gui.getButton(16) == null) {
            boolean untargetable = ((UntargetableAccess) gui.npc.advanced).symebex$isUntargetable();
            gui.addLabel(new GuiLabel(15, "symebex.untargetable", gui.guiLeft + 4, gui.guiTop + 142));
            gui.addButton(new GuiButtonNop(gui, 16, gui.guiLeft + 144, gui.guiTop + 137, 40, 20, new String[] { "gui.no", "gui.yes" }, untargetable ? 1 : 0));
            gui.getButton(16).setTooltip(Tooltip.create(Component.translatable("symebex.untargetable.tooltip")));
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void symebex$addPursuit(CallbackInfo ci) {
        GuiNPCFactionSetup gui = (GuiNPCFactionSetup) (Object) this;
        PursuitLimit pursuit = (PursuitLimit) gui.npc.advanced;
        gui.addLabel(new GuiLabel(17, "symebex.pursuit.distance", gui.guiLeft + 4, gui.guiTop + 166));
        GuiTextFieldNop distance = new GuiTextFieldNop(17, gui, gui.guiLeft + 98, gui.guiTop + 161, 44, 20,
                Float.toString(pursuit.symebex$getPursuitRadius()));
        // Radius range is 0 to 32, with 32 as the default.
        distance.setFloatsOnly().setMinMaxDefault(0f, 32f, 32f);
        gui.addTextField(distance);
        gui.addButton(new GuiButtonNop(gui, 18, gui.guiLeft + 144, gui.guiTop + 161, 40, 20,
                new String[] { "gui.no", "gui.yes" }, pursuit.symebex$isPursuitLimited() ? 1 : 0));
        gui.getButton(18).setTooltip(Tooltip.create(Component.translatable("symebex.pursuit.tooltip")));
    }

    @Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, remap = false)
    private void symebex$toggleInspection(GuiButtonNop button, CallbackInfo ci) {
        GuiNPCFactionSetup gui = (GuiNPCFactionSetup) (Object) this;
        if (button.id == 13) {
            DamageInspectionAccess advanced = (DamageInspectionAccess) gui.npc.advanced;
            // Button 13 has a single label, so the new state comes from negating the stored flag,
            // not from the button value.
            boolean on = !advanced.symebex$isDamageInspectionEnabled();
            advanced.symebex$setDamageInspectionEnabled(on);
            button.setMessage(Component.translatable(on ? "symebex.inspection.enabled" : "symebex.inspection.disabled"));
        } else if (button.id == 16) {
            ((UntargetableAccess) gui.npc.advanced).symebex$setUntargetable(button.getValue() == 1);
        } else if (button.id == 18) {
            GuiTextFieldNop.unfocus();
            ((PursuitLimit) gui.npc.advanced).symebex$setPursuitLimited(button.getValue() == 1);
        } else {
            // Other ids go on to the original handler, and nothing is sent.
            return;
        }
        // Every handled change sends the full advanced tag, not just the changed setting.
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, gui.npc.advanced.save(new CompoundTag())));
        // Cancelled only after saving, so the original handler does not also act on ids 13, 16 or
        // 18.
        ci.cancel();
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        GuiNPCFactionSetup gui = (GuiNPCFactionSetup) (Object) this;
        if (field.id == 17) {
            PursuitLimit pursuit = (PursuitLimit) gui.npc.advanced;
            // Text that is not a valid float is ignored. The next line then rewrites the field
            // with the stored radius, e.g. "abc" reverts to the previous value.
            if (field.isFloat()) pursuit.symebex$setPursuitRadius(field.getFloat());
            field.setValue(Float.toString(pursuit.symebex$getPursuitRadius()));
        } else if (field.id == 14) {
            // Parsed text is clamped to 1..16, so "40" becomes 16 and "0" becomes 1. Text that
            // does not parse as an integer resets both the setting and the field to 3.
            try {
                ((DamageInspectionAccess) gui.npc.advanced).symebex$setInspectionDistance(Math.max(1, Math.min(16, Integer.parseInt(field.getValue()))));
            } catch (NumberFormatException e) {
                ((DamageInspectionAccess) gui.npc.advanced).symebex$setInspectionDistance(3);
                field.setValue("3");
            }
        } else {
            // Fields other than 14 and 17 are ignored and cause no packet.
            return;
        }
        // Sent on every unfocus of fields 14 or 17, even when the value is unchanged.
        Packets.sendServer(new SPacketMenuSave(EnumMenuType.ADVANCED, gui.npc.advanced.save(new CompoundTag())));
    }
}

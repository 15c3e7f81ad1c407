/*
 * Adds button 50 to the transporter page; it opens GuiTransporterVisualEditor as a sub-GUI for the
 * current location, enabled only when that location has an id of 0 or more. Text typed into name
 * field 0 is copied into location.name at once and remembered with the location's id. When
 * setGuiData later brings new data, the remembered name is put back if the location id still
 * matches. After init and after each data update, an open editor is asked to resync with the
 * page's location.
 */
package top.symebex.mixin;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;

import noppes.npcs.client.gui.roles.GuiNpcTransporter;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.transport.client.GuiTransporterVisualEditor;

/** Adds a button opening the visual editor to the transporter page. */
@Mixin(value = GuiNpcTransporter.class, remap = false)
public abstract class MixinGuiNpcTransporterEditorButton {
	@Shadow(remap = false) public TransportLocation location;
	/**
	 * The last typed name and the id it belongs to; -1 never matches, because only ids of 0 or
	 * more are stored.
	 */
	@Unique private String symebex$pendingName = "";
	@Unique private int symebex$pendingId = -1;

	@Inject(method = "init", at = @At("TAIL"), remap = false)
	private void symebex$addEditorButton(CallbackInfo ci) {
		GuiNpcTransporter self = (GuiNpcTransporter) (Object) this;
		GuiButtonNop edit = new GuiButtonNop(self, 50, self.guiLeft + 4,
				self.guiTop + 56, 90, 20, I18n.get("symebex.transporter.edit"));
		edit.active = location != null && location.id >= 0;
		self.addButton(edit);
		// Mirror a valid typed name into the location right away.
		GuiTextFieldNop name = self.getTextField(0);
		if (name != null) {
			name.setMaxLength(64);
			name.setResponder(text -> {
				// Blank text is ignored, so clearing the field does not wipe the stored name.
				if (location == null || location.id < 0 || text == null || text.trim().isEmpty())
					return;
				symebex$pendingName = text.trim();
				symebex$pendingId = location.id;
				location.name = symebex$pendingName;
			});
		}
		// Keep an open editor in step with the current location.
		if (self.getSubGui() instanceof GuiTransporterVisualEditor editor) editor.syncParentLocation();
	}

	@Inject(method = "buttonEvent", at = @At("HEAD"), cancellable = true, remap = false)
	private void symebex$openEditor(GuiButtonNop button, CallbackInfo ci) {
		if (button.id != 50) return;
		// Cancelled before the checks, so the stock handler never receives id 50 even when the
		// editor cannot open.
		ci.cancel();
		GuiNpcTransporter self = (GuiNpcTransporter) (Object) this;
		if (location == null || location.id < 0 || self.npc == null) return;
		GuiTextFieldNop name = self.getTextField(0);
		// The field's current text is copied into the location first, so the editor starts with
		// the typed name.
		if (name != null && !name.getValue().trim().isEmpty()) location.name = name.getValue().trim();
		self.setSubGui(new GuiTransporterVisualEditor(location, self.npc.getId()));
	}

	/** Restores the name typed for this location after new data arrives. */
	@Inject(method = "setGuiData", at = @At("TAIL"), remap = false)
	private void symebex$restorePendingName(CompoundTag data, CallbackInfo ci) {
		GuiNpcTransporter self = (GuiNpcTransporter) (Object) this;
		// New data may carry the old name; reapplying the pending name keeps the field and the
		// location showing what was typed.
		if (location != null && location.id == symebex$pendingId && !symebex$pendingName.isEmpty()) {
			location.name = symebex$pendingName;
			GuiTextFieldNop name = self.getTextField(0);
			if (name != null) name.setValue(symebex$pendingName);
		}
		if (self.getSubGui() instanceof GuiTransporterVisualEditor editor) editor.syncParentLocation();
	}
}

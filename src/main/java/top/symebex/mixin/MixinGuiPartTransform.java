/*
 * Adds six keyboard fields to a part page of the creation GUI: scale X, Y and Z in the upper row
 * and offset X, Y and Z in the lower row, each bound to one index of the edited part's
 * PartTransform. Labels are added once at init HEAD, while the fields are rebuilt at each init
 * TAIL, replacing the previous ones. A typed number is written into the transform and copied onto
 * the part with the same partId in the parent's model data. That copy runs again on every render
 * and on close once any field has changed. The mouse overrides drop focus when clicking outside a
 * field and let a focused field take drags.
 */
package top.symebex.mixin;

import bin.symebex.script.client.NativeSearchField;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import noppes.npcs.client.gui.custom.GuiCreationNewParts;
import noppes.npcs.client.gui.custom.GuiCustom;
import noppes.npcs.client.gui.custom.interfaces.IGuiComponent;
import noppes.npcs.client.parts.MpmPartData;
import noppes.npcs.containers.ContainerCustomGui;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.model.PartTransform;

/**
 * Adds keyboard-editable scale and offset fields for the part.
 */
@Mixin(targets = "noppes.npcs.client.gui.custom.GuiCreationNewParts$TexturePart", remap = false)
public abstract class MixinGuiPartTransform extends GuiCustom {
	/**
	 * Accepts partial input while typing, such as "", "-", "1." or ".5"; exponents and "+" are
	 * refused.
	 */
	@Unique private static final Pattern symebex$decimal = Pattern.compile("-?[0-9]*(?:\\.[0-9]*)?");

	@Shadow private MpmPartData data;
	@Shadow @Final private GuiCreationNewParts this$0;
	@Unique private final NativeSearchField[] symebex$fields = new NativeSearchField[6];
	@Unique private boolean symebex$labelsAdded;
	@Unique private boolean symebex$changed;

	protected MixinGuiPartTransform(ContainerCustomGui menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Inject(method = "init", at = @At("HEAD"), require = 1)
	private void symebex$addLabels(CallbackInfo ci) {
		// The flag stops repeated init calls from adding the same label ids again.
		if (symebex$labelsAdded) return;
		symebex$labelsAdded = true;
		guiWrapper.addLabel(191, "symebex.parts.scale", 84, 28, 130, 10);
		guiWrapper.addLabel(192, "symebex.parts.offset", 84, 63, 130, 10);
		for (int i = 0; i < 6; i++) {
			// Index i maps to column i % 3 and row i < 3: for i = 4, x = 154 and y = 74 with label
			// "Y".
			int x = 84 + i % 3 * 70;
			int y = i < 3 ? 39 : 74;
			guiWrapper.addLabel(193 + i, "XYZ".substring(i % 3, i % 3 + 1), x, y + 5, 10, 10);
		}
	}

	@Inject(method = "init", at = @At("TAIL"), require = 1)
	private void symebex$addTransformFields(CallbackInfo ci) {
		// Preview components get the edited part data so they can draw it.
		for (IGuiComponent component : components.components.values())
			if (component instanceof GuiPartPreviewAccess preview) preview.symebex$partData(data);
		PartTransform transform = ((PartTransform.Access) data).symebex$partTransform();
		for (int i = 0; i < 6; i++) {
			final int axis = i;
			int x = getGuiLeft() + 96 + i % 3 * 70;
			int y = getGuiTop() + (i < 3 ? 39 : 74);
			// The old field is removed before its replacement is added, so re-init does not stack
			// widgets.
			if (symebex$fields[i] != null) removeWidget(symebex$fields[i]);
			// Shows the value without trailing zeros: 1.0f gives "1", 0.50f gives "0.5", and
			// 1.0E-5f gives "0.00001" instead of exponent form.
			String initial = new BigDecimal(Float.toString(transform.get(i))).stripTrailingZeros().toPlainString();
			NativeSearchField field = new NativeSearchField(199 + i, this, x, y, 48, initial);
			field.setMaxLength(20);
			field.setFilter(value -> symebex$decimal.matcher(value).matches());
			field.setResponder(value -> {
				// Text without a digit, such as "-" or ".", is skipped, so parseFloat only sees a
				// complete number.
				if (value.chars().anyMatch(Character::isDigit)) {
					transform.set(axis, Float.parseFloat(value));
					symebex$changed = true;
					symebex$applyTransform();
				}
			});
			symebex$fields[i] = addRenderableWidget(field);
		}
	}

	@Unique
	private void symebex$applyTransform() {
		// Nothing is copied until a field has been edited.
		if (!symebex$changed) return;
		PartTransform edited = ((PartTransform.Access) data).symebex$partTransform();
		// Only the first part whose partId matches receives all six values.
		for (MpmPartData part : ((GuiCreationPartsAccess) this$0).symebex$modelData().mpmParts) {
			if (!part.partId.equals(data.partId)) continue;
			PartTransform current = ((PartTransform.Access) part).symebex$partTransform();
			for (int axis = 0; axis < 6; axis++)
				current.set(axis, edited.get(axis));
			break;
		}
	}

	@Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		symebex$applyTransform();
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	@Inject(method = "onClose", at = @At("HEAD"), require = 1)
	private void symebex$flushTransform(CallbackInfo ci) { symebex$applyTransform(); }

	@Override public boolean mouseClicked(double x, double y, int button) {
		// Clicking anywhere outside the focused field removes its focus before normal click
		// handling.
		if (getFocused() instanceof NativeSearchField field && !field.isMouseOver(x, y)) setFocused((GuiEventListener) null);
		return super.mouseClicked(x, y, button);
	}

	@Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		// A drag goes to the focused field first; if the field does not take it, the normal drag
		// handling runs.
		if (isDragging() && getFocused() instanceof NativeSearchField field
				&& field.mouseDragged(x, y, button, dx, dy)) return true;
		return super.mouseDragged(x, y, button, dx, dy);
	}
}

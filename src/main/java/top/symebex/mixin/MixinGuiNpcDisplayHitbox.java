/*
 * Adds hitbox length, width and height fields and a five-step shadow selector to the NPC display
 * screen, all backed by NpcHitboxStore keyed on the NPC's display object. The init hook shifts the
 * screen's own button 13, button 16 and label 13 to make room, builds the widgets from the stored
 * settings and then sets their visibility. Every size edit, whether live typing or losing focus,
 * goes through symebex$setAxis, which stores a new Settings and resizes the NPC. The buttonEvent
 * hook re-runs the visibility check when button 13 is pressed and stores the chosen shadow scale.
 * The label array filled in init is the only state kept on the screen itself.
 */
package top.symebex.mixin;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.client.gui.GuiSelectionButton;
import top.symebex.data.NpcHitboxStore;

@Mixin(value = GuiNpcDisplay.class, remap = false)
public abstract class MixinGuiNpcDisplayHitbox {
    /**
     * Ids 410 to 412 serve the length, width and height labels and fields; the unFocused hook
     * subtracts this base to recover the axis.
     */
    @Unique
    private static final int SYMEBEX_BOX_FIRST = 410;
    /**
     * Id 430 is shared by the shadow label and its button, which buttonEvent matches on.
     */
    @Unique
    private static final int SYMEBEX_SHADOW_FIRST = 430;
    /**
     * Kept so symebex$showHitboxFields can toggle the labels, which are found by array index
     * rather than by id.
     */
    @Unique
    private GuiLabel[] symebex$hitboxLabels;

    /**
     * Runs after the screen's own widgets exist. If button 13 is missing, nothing is added and
     * symebex$hitboxLabels stays null.
     */
    @Inject(method = "init", at = @At("TAIL"), require = 1)
    private void symebex$addHitboxFields(final CallbackInfo ci) {
        final GuiNpcDisplay self = (GuiNpcDisplay) (Object) this;
        final GuiButtonNop button = self.getButton(13);
        if (button == null) return;

        // Button 13 is moved and narrowed so the three size fields fit to its right, starting at
        // guiLeft + 282.
        button.setX(self.guiLeft + 198);
        button.setWidth(82);
        final GuiButtonNop availability = self.getButton(16);
        if (availability != null) availability.setWidth(64);

        final GuiLabel hitbox = self.wrapper.labels.get(13);
        if (hitbox != null) hitbox.setX(self.guiLeft + 158);

        final NpcHitboxStore.Settings settings = NpcHitboxStore.get(self.npc.display);
        final float[] values = {settings.length(), settings.width(), settings.height()};
        final String[] names = {"length", "width", "height"};
        symebex$hitboxLabels = new GuiLabel[3];
        for (int i = 0; i < 3; ++i) {
            final int id = SYMEBEX_BOX_FIRST + i;
            // Columns sit 44 apart at guiLeft + 282, 326 and 370; each field starts 12 past its
            // label and is 30 wide, leaving a 2 pixel gap before the next label.
            final int x = self.guiLeft + 282 + i * 44;
            final String key = "symebex.hitbox." + names[i];
            final GuiLabel label = new GuiLabel(id, key, x, button.getY() + 5, key + ".tooltip");
            symebex$hitboxLabels[i] = label;
            self.addLabel(label);
            final GuiTextFieldNop field = new GuiTextFieldNop(
                    id,
                    self,
                    x + 12,
                    button.getY(),
                    30,
                    20,
                    Float.toString(values[i])
            );
            // Accepts floats from 0 to NpcHitboxStore.MAX, with 0 as the default.
            field.setFloatsOnly().setMinMaxDefault(0F, NpcHitboxStore.MAX, 0F);
            field.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
            final int axis = i;
            // Fires on each text change, so the NPC resizes while typing; partial text that does
            // not parse, such as "" or "-", throws and is ignored, leaving the stored value as it
            // was.
            field.setResponder(text -> {
                try {
                    symebex$setAxis(axis, Float.parseFloat(text));
                } catch (final NumberFormatException ignored) {
                }
            });
            self.addTextField(field);
        }

        // The shadow row sits 23 pixels below the size row.
        final int y = button.getY() + 23;
        self.addLabel(new GuiLabel(SYMEBEX_SHADOW_FIRST, "symebex.hitbox.shadow", self.guiLeft + 180, y + 5));
        // The start index is the stored scale times four, rounded and clamped to 0..4; a scale of
        // 0.6 gives 2.4, which rounds to 2 and shows "50%".
        final GuiButtonNop shadow = new GuiButtonNop(
                self,
                SYMEBEX_SHADOW_FIRST,
                self.guiLeft + 230,
                y,
                170,
                20,
                new String[]{"0%", "25%", "50%", "75%", "100%"},
                Mth.clamp(Math.round(settings.shadowScale() * 4F), 0, 4)
        );
        self.addButton(shadow);
        GuiSelectionButton.add(self, shadow, 170);
        // Ids 5720 to 5724 match the five shadow options and are looked up directly after
        // GuiSelectionButton.add, with no null check.
        for (int i = 0; i <= 4; ++i) {
            self.getButton(5720 + i).setTooltip(Tooltip.create(Component.translatable("symebex.hitbox.shadow.tooltip")));
        }
        // Applies the initial visibility for the NPC's current hitbox state.
        symebex$showHitboxFields();
    }

    /**
     * Copies the stored settings with only the given axis replaced, keeping the shadow scale; an
     * unchanged result returns early, so no store write or resize happens.
     */
    @Unique
    private void symebex$setAxis(final int axis, final float value) {
        final GuiNpcDisplay self = (GuiNpcDisplay) (Object) this;
        final NpcHitboxStore.Settings old = NpcHitboxStore.get(self.npc.display);
        final NpcHitboxStore.Settings next = new NpcHitboxStore.Settings(
                axis == 0 ? value : old.length(),
                axis == 1 ? value : old.width(),
                axis == 2 ? value : old.height(),
                old.shadowScale()
        );
        if (old.equals(next)) return;

        NpcHitboxStore.put(self.npc.display, next);
        // refreshDimensions runs first, and setPos at the same coordinates then rebuilds the
        // entity's bounding box from the new size.
        self.npc.refreshDimensions();
        self.npc.setPos(self.npc.getX(), self.npc.getY(), self.npc.getZ());
    }

    @Unique
    private void symebex$showHitboxFields() {
        final GuiNpcDisplay self = (GuiNpcDisplay) (Object) this;
        // Hitbox state 1 hides the size widgets; any other state shows them.
        final boolean show = self.npc.display.getHitboxState() != 1;
        final GuiTextFieldNop active = GuiTextFieldNop.getActive();
        // Drops focus only when the focused field is one of ids 410 to 412, so a hidden size field
        // is not left accepting typing.
        if (!show && active != null && active.id >= SYMEBEX_BOX_FIRST && active.id < SYMEBEX_BOX_FIRST + 3) {
            GuiTextFieldNop.unfocus();
        }

        for (int i = 0; i < 3; ++i) {
            final GuiTextFieldNop field = self.getTextField(SYMEBEX_BOX_FIRST + i);
            if (field != null) {
                field.enabled = show;
                field.active = show;
                field.visible = show;
            }
            // Null when init returned early because button 13 was absent.
            if (symebex$hitboxLabels != null) {
                final GuiLabel label = symebex$hitboxLabels[i];
                symebex$hitboxLabels[i].enabled = show;
                label.visible = show;
            }
        }
    }

    /**
     * Fields outside ids 410 to 412 fall through to the screen's own handler; id 411 gives axis 1,
     * the width.
     */
    @Inject(method = "unFocused", at = @At("HEAD"), cancellable = true, require = 1)
    private void symebex$saveHitboxField(final GuiTextFieldNop field, final CallbackInfo ci) {
        final int axis = field.id - SYMEBEX_BOX_FIRST;
        if (axis < 0 || axis >= 3) return;

        // Text that is not a float commits 0.
        symebex$setAxis(axis, field.isFloat() ? field.getFloat() : 0F);
        final NpcHitboxStore.Settings values = NpcHitboxStore.get(((GuiNpcDisplay) (Object) this).npc.display);
        // Rewrites the text from the store, so typing "2" is shown back as "2.0".
        field.setValue(Float.toString(axis == 0 ? values.length() : axis == 1 ? values.width() : values.height()));
        // Cancelled so the screen's own unFocused never sees the size fields.
        ci.cancel();
    }

    @Inject(method = "buttonEvent", at = @At("TAIL"), require = 1)
    private void symebex$toggleHitboxFields(final GuiButtonNop button, final CallbackInfo ci) {
        // Runs at TAIL, after the screen's own handling of button 13, so the visibility check
        // reads the state that handling left.
        if (button.id == 13) symebex$showHitboxFields();
        if (button.id != SYMEBEX_SHADOW_FIRST) return;

        // Index 0 to 4 maps to scale index × 0.25, so 3 stores 0.75; unlike a size edit, the NPC
        // is not resized here.
        final int index = button.getValue();
        final GuiNpcDisplay self = (GuiNpcDisplay) (Object) this;
        final NpcHitboxStore.Settings old = NpcHitboxStore.get(self.npc.display);
        NpcHitboxStore.put(self.npc.display, new NpcHitboxStore.Settings(
                old.length(),
                old.width(),
                old.height(),
                index * 0.25F
        ));
    }

}

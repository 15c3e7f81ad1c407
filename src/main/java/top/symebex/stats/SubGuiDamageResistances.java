/*
 * Builds an editor screen for a Resistances object, with a fixed knockback row on top and either
 * three grouped native rows or a scrolling list of per-type rows from DamageResistanceTable,
 * picked by two tabs. Each row pairs a percent text field and a slider that share the row number
 * as id, so edits in one are mirrored into the other and written straight into the Resistances.
 * Every layout change rebuilds the widgets through init, and commit is run first so text typed but
 * not yet applied is not lost.
 */
package top.symebex.stats;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import noppes.npcs.Resistances;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiSliderNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ISliderListener;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

public final class SubGuiDamageResistances extends GuiBasic implements ISliderListener, ITextfieldListener {
    private final Resistances resistance;
    private int offset;
    private int rows = 7;
    private boolean dragging;
    private boolean advanced;
    private int panelLeft;
    private int panelWidth;

    private static final int NATIVE_TAB = 100;
    private static final int ADVANCED_TAB = 101;
    private static final String[] NATIVE_NAMES = {
        "symebex.resistance.knockback",
        "item.minecraft.arrow",
        "stats.melee",
        "stats.explosion"
    };
    private static final ItemStack[] NATIVE_ICONS = {
        new ItemStack(Items.IRON_CHESTPLATE),
        new ItemStack(Items.ARROW),
        new ItemStack(Items.IRON_SWORD),
        new ItemStack(Items.TNT)
    };

    private static final String[] ICONS = new String[] {"flint_and_steel", "lightning_rod", "fire_charge",
        "lava_bucket", "magma_block", "stone", "pig_spawn_egg", "water_bucket", "bread", "cactus",
        "feather", "elytra", "bedrock", "barrier", "potion", "wither_rose",
        "dragon_breath", "cod_bucket", "sweet_berries", "powder_snow_bucket", "pointed_dripstone", "sand", "anvil",
        "pointed_dripstone", "bee_spawn_egg", "zombie_spawn_egg", "wolf_spawn_egg", "iron_sword",
        "arrow", "trident", "bow", "firework_rocket", "fire_charge", "fire_charge", "wither_skeleton_skull",
        "snowball", "splash_potion", "enchanted_book", "tnt", "tnt", "sculk_shrieker",
        "respawn_anchor", "barrier", "command_block", "wind_charge", "campfire", "llama_spawn_egg"
    };

    public SubGuiDamageResistances(Resistances res) {
        resistance = res;
        imageWidth = 454;
        imageHeight = 248;
        drawDefaultBackground = false;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        commit();
        imageWidth = Math.min(454, this.width - 12);
        // Fits as many 24-pixel rows as the screen allows, between 3 and 7; a height of 200 gives
        // (200 - 104) / 24 = 4 rows.
        rows = Math.max(3, Math.min(7, (this.height - 104) / 24));
        // Keeps the offset from pointing past the last full page when the row count shrinks after
        // a resize.
        offset = Math.min(offset, DamageResistanceTable.TYPES.length - rows);
        imageHeight = 68 + rows * 24;
        super.init();
        // Centres the panel 18 pixels low, but never closer than 6 pixels to the bottom edge.
        guiTop = Math.min((this.height - this.imageHeight) / 2 + 18, this.height - this.imageHeight - 6);
        panelLeft = guiLeft + 108;
        panelWidth = imageWidth - 108;
        tab(NATIVE_TAB, 0, "symebex.resistance.native", Items.GRASS_BLOCK, !advanced);
        tab(ADVANCED_TAB, 28, "symebex.resistance.advanced", Items.SMITHING_TABLE, advanced);
        DamageResistanceTable.values(resistance);
        // Type -1 becomes row 0, the knockback row, which is shown in both tabs.
        row(-1, guiTop + 8);
        if (advanced) {
            for (int i = 0; i < rows && offset + i < DamageResistanceTable.TYPES.length; i++) {
                row(offset + i, guiTop + 38 + i * 24);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                row(i, guiTop + 38 + i * 24);
            }
        }
        addButton(new GuiButtonNop(this, 66, guiLeft + imageWidth - 94, guiTop + imageHeight - 26, 84, 20, "gui.done"));
    }

    private void tab(int id, int y, String key, Item item, boolean selected) {
        GuiButtonNop button = new GuiButtonNop(this, id, guiLeft, guiTop + 8 + y, 102, 24, "") {
            @Override
            public void renderWidget(GuiGraphics g2d, int mouseX, int mouseY, float partialTicks) {
                super.renderWidget(g2d, mouseX, mouseY, partialTicks);
                g2d.renderItem(new ItemStack(item), getX() + 4, getY() + 4);
                g2d.drawString(SubGuiDamageResistances.this.font, I18n.get(key), getX() + 25, getY() + 8, selected ? 0xFFFFA0 : 0xFFFFFF, true);
            }
        };
        button.active = !selected;
        addButton(button);
    }

    private static int nativeGroup(int row) {
        // Maps native rows to table groups: row 1 (arrow) to 1, row 2 (melee) to 0, and row 3
        // (explosion) to 2; row 0 never reaches here because value and setValue handle it first.
        return row == 1 ? 1 : row == 2 ? 0 : 2;
    }

    /**
     * Converts stored multipliers into the percent shown, so a knockback of 1.25 reads as 25;
     * advanced values are read as already in percent, indexed by type.
     */
    private float value(int row) {
        if (row == 0) {
            return (resistance.knockback - 1.0F) * 100.0F;
        }
        return advanced ? DamageResistanceTable.values(resistance)[row - 1] : (DamageResistanceTable.nativeValue(resistance, nativeGroup(row)) - 1.0F) * 100.0F;
    }

    private void setValue(int row, float value) {
        if (row == 0) {
            resistance.knockback = 1.0F + value / 100.0F;
        } else if (advanced) {
            DamageResistanceTable.set(resistance, DamageResistanceTable.TYPES[row - 1], value);
        } else {
            DamageResistanceTable.setGroup(resistance, nativeGroup(row), value);
        }
    }

    /**
     * Row numbers are type + 1, so the same number is the label, field and slider id and the index
     * that value and setValue expect.
     */
    private void row(int type, int y) {
        int row = type + 1;
        String key = advanced && type >= 0 ? "symebex.resistance." + DamageResistanceTable.TYPES[type] : NATIVE_NAMES[row];
        // A trailing star marks a native group whose member types do not all hold the same value.
        String label = I18n.get(key) + (!advanced && row > 0 && DamageResistanceTable.mixed(resistance, nativeGroup(row)) ? " *" : "");
        addLabel(new GuiLabel(row, font.plainSubstrByWidth(label, panelWidth - 246), panelLeft + 27, y + 5));
        float value = value(row);
        // The field's inner width is cut by 10 so typed text does not run under the percent sign
        // drawn at its right edge.
        GuiTextFieldNop field = new GuiTextFieldNop(row, this, panelLeft + panelWidth - 214, y, 84, 20, Float.toString(value)) {
            @Override
            public int getInnerWidth() {
                return super.getInnerWidth() - 10;
            }

            @Override
            public void renderWidget(GuiGraphics g2d, int mouseX, int mouseY, float partialTicks) {
                super.renderWidget(g2d, mouseX, mouseY, partialTicks);
                g2d.drawString(SubGuiDamageResistances.this.font, "%", getX() + getWidth() - 11, getY() + 6, getTextColor(), false);
            }
        };
        field.floatsOnly = true;
        field.setMinMaxDefault(-DamageResistanceTable.LIMIT, DamageResistanceTable.LIMIT, 0.0F);
        field.setMaxLength(14);
        addTextField(field);
        // The slider spans -1000 to 1000 percent mapped onto 0..1; a value of 250 sits at (250 +
        // 1000) / 2000 = 0.625.
        GuiSliderNop slider = new GuiSliderNop(this, row, panelLeft + panelWidth - 124, y, percent(value), (value + 1000.0F) / 2000.0F);
        slider.setWidth(104);
        addSlider(slider);
    }

    /**
     * Applies every text field to the Resistances, unfocusing this screen's active field first,
     * and walks a snapshot of the field map rather than the live one.
     */
    private void commit() {
        GuiTextFieldNop focused = GuiTextFieldNop.getActive();
        if (focused != null && focused.listener == this) {
            focused.unFocused();
        }
        for (GuiTextFieldNop field : List.copyOf(wrapper.textfields.values())) {
            unFocused(field);
        }
    }

    @Override
    public void unFocused(GuiTextFieldNop field) {
        // Text that is not a number, or is infinite or NaN, is ignored and the stored value stays.
        if (!field.isFloat() || !Float.isFinite(field.getFloat())) {
            return;
        }
        float value = Math.max(-DamageResistanceTable.LIMIT, Math.min(DamageResistanceTable.LIMIT, field.getFloat()));
        // Writing only on a change leaves stored values untouched when a field still shows what
        // value reports, which is the case for most fields on every rebuild.
        if (value != value(field.id)) {
            setValue(field.id, value);
        }
        GuiSliderNop slider = getSlider(field.id);
        if (slider != null) {
            slider.sliderValue = (value + 1000.0F) / 2000.0F;
            slider.setString(percent(value));
        }
    }

    @Override
    public void mouseDragged(GuiSliderNop slider) {
        // Turns the slider position back into a whole percent; 0.625 gives 0.625 * 2000 - 1000 =
        // 250.
        float value = Math.round(slider.sliderValue * 2.0F * 1000.0F - 1000.0F);
        setValue(slider.id, value);
        getTextField(slider.id).setValue(Float.toString(value));
        slider.setString(percent(value));
    }

    private static String percent(float value) {
        // Whole values drop the decimal, so 25.0 shows as 25% while 12.5 stays 12.5%.
        return (value == (int)value ? Integer.toString((int)value) : Float.toString(value)) + "%";
    }

    @Override
    public void mouseReleased(GuiSliderNop slider) {
        // Press and release reuse the drag handler so a click with no movement still sets the
        // value.
        mouseDragged(slider);
    }

    @Override
    public void mousePressed(GuiSliderNop slider) {
        mouseDragged(slider);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 66) {
            close();
        }
        if (button.id == NATIVE_TAB || button.id == ADVANCED_TAB) {
            // Pending edits are committed before the fields are cleared; otherwise the commit
            // inside the next init would apply old fields whose ids mean other rows in the new
            // tab.
            setFocused(null);
            commit();
            wrapper.textfields.clear();
            advanced = button.id == ADVANCED_TAB;
            dragging = false;
            init();
        }
    }

    @Override
    public void save() {
        commit();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!hasSubGui() && advanced) {
            commit();
            // Each wheel notch moves the list by one row, clamped so the last page stays full.
            offset = Math.max(0, Math.min(DamageResistanceTable.TYPES.length - rows, offset - (int)Math.signum(scrollY)));
            init();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double pMouseX, double pMouseY, int pButton) {
        // A left click inside the scrollbar strip, over the height of the visible rows, starts
        // thumb dragging.
        if (advanced && pButton == 0 && pMouseX >= guiLeft + imageWidth - 17 && pMouseX < guiLeft + imageWidth - 4 && pMouseY >= guiTop + 38 && pMouseY < guiTop + 38 + rows * 24) {
            dragging = true;
            scrollTo(pMouseY);
            return true;
        }
        return super.mouseClicked(pMouseX, pMouseY, pButton);
    }

    @Override
    public boolean mouseDragged(double pMouseX, double pMouseY, int pButton, double pDragX, double pDragY) {
        if (dragging) {
            scrollTo(pMouseY);
            return true;
        }
        return super.mouseDragged(pMouseX, pMouseY, pButton, pDragX, pDragY);
    }

    @Override
    public boolean mouseReleased(double pMouseX, double pMouseY, int pButton) {
        dragging = false;
        return super.mouseReleased(pMouseX, pMouseY, pButton);
    }

    private void scrollTo(double mouseY) {
        commit();
        // Maps the mouse's share of the track to an offset; halfway down the track gives round(0.5
        // * (types - rows)).
        offset = Math.max(0, Math.min(DamageResistanceTable.TYPES.length - rows, (int)Math.round((mouseY - guiTop - 38.0) / (rows * 24) * (DamageResistanceTable.TYPES.length - rows))));
        init();
    }

    @Override
    public void render(GuiGraphics g2d, int mouseX, int mouseY, float partialTicks) {
        // The background texture is drawn stretched over the right panel only, then set to null so
        // super.render does not draw it again, and restored afterwards.
        renderBackground(g2d, mouseX, mouseY, partialTicks);
        var texture = background;
        background = null;
        g2d.blit(texture, panelLeft, guiTop, panelWidth, imageHeight, 0.0F, 0.0F, 256, 184, 256, 256);
        super.render(g2d, mouseX, mouseY, partialTicks);
        background = texture;

        g2d.renderItem(NATIVE_ICONS[0], panelLeft + 6, guiTop + 10);
        if (advanced) {
            // Icons are looked up by name in the item registry, using the same offset as the
            // visible rows.
            for (int i = 0; i < rows && offset + i < ICONS.length; i++) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(ICONS[offset + i]));
                g2d.renderItem(new ItemStack(item), panelLeft + 6, guiTop + 40 + i * 24);
            }
        } else {
            for (int i = 1; i < NATIVE_ICONS.length; i++) {
                // Native icons start at index 1, so the first sits at guiTop + 40, two pixels
                // below its row.
                g2d.renderItem(NATIVE_ICONS[i], panelLeft + 6, guiTop + 16 + i * 24);
            }
        }

        if (advanced) {
            int y = guiTop + 38;
            int height = rows * 24;
            g2d.fill(guiLeft + imageWidth - 15, y, guiLeft + imageWidth - 8, y + height, 0xFF333333);
            // The thumb scales with the share of types on screen, with a 12-pixel minimum; with 7
            // rows of 168 pixels over 56 types it would be 21 pixels tall.
            int thumb = Math.max(12, height * rows / DamageResistanceTable.TYPES.length);
            int scrollY = y + offset * (height - thumb) / (DamageResistanceTable.TYPES.length - rows);
            g2d.fill(guiLeft + imageWidth - 15, scrollY, guiLeft + imageWidth - 8, scrollY + thumb, 0xFFFFFFFF);
        }

        // Tooltips appear only while the mouse is over the label column, between the icons and the
        // text fields.
        if (mouseX < panelLeft + 27 || mouseX >= panelLeft + panelWidth - 218) {
            return;
        }
        // Gives -1 above the first list row, otherwise a type index in advanced mode or a native
        // row index less one.
        int hovered = mouseY >= guiTop + 38 ? (advanced ? offset : 0) + (mouseY - guiTop - 38) / 24 : -1;
        // Shows a tooltip for the knockback band between guiTop + 8 and guiTop + 28 or for any
        // visible list row.
        if (hovered == -1 && mouseY >= guiTop + 8 && mouseY < guiTop + 28 || (advanced ? hovered >= offset && hovered < offset + rows && hovered < DamageResistanceTable.TYPES.length : hovered >= 0 && hovered < 3)) {
            MutableComponent title = Component.translatable(advanced && hovered >= 0 ? "symebex.resistance." + DamageResistanceTable.TYPES[hovered] : NATIVE_NAMES[hovered + 1]);
            // Mixed native groups add a second tooltip line explaining the star.
            if (!advanced && hovered >= 0 && DamageResistanceTable.mixed(resistance, nativeGroup(hovered + 1))) {
                g2d.renderComponentTooltip(font, List.of(title, Component.translatable("symebex.resistance.mixed")), mouseX, mouseY);
            } else {
                g2d.renderTooltip(font, title, mouseX, mouseY);
            }
        }
    }
}

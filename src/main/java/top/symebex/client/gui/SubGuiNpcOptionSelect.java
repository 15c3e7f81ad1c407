/*
 * A searchable list picker that stands in for a cycling option button. It reads the button's
 * option keys and filters them by translated label or raw key. On Done it writes the chosen index
 * into the button and forwards that button to the parent's buttonEvent. visible maps list rows to
 * option indices, and pending holds the chosen option index across filtering. With an animation
 * table, a preview of the NPC plays the pending option's animation and a slider turns it; without
 * one, a translated description keyed by the pending index is shown instead.
 */
package top.symebex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiSliderNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;
import noppes.npcs.shared.client.gui.listeners.ISliderListener;

import top.symebex.mixin.GuiButtonOptionsAccess;
import top.symebex.text.client.PlayerTextPreview;
import top.symebex.wand.WandTools;

public final class SubGuiNpcOptionSelect extends GuiBasic implements ICustomScrollListener, ISliderListener {
    private final IGuiInterface parent;
    private final GuiButtonNop original;
    private final String titleKey;
    private final String[] options;
    /**
     * Animation ids indexed like options. Null switches the screen to description mode, with no
     * slider and no model.
     */
    private final int[] animations;
    /**
     * Built from the given NPC's spawn data; null when no NPC was passed.
     */
    private final EntityNPCInterface preview;
    /**
     * Row i of the list shows option visible.get(i); filter rebuilds it.
     */
    private final List<Integer> visible = new ArrayList<>();
    private GuiCustomScrollNop list;
    /**
     * An index into options, not a list row, so it survives filtering.
     */
    private int pending;
    private int listWidth;
    private int previewRotation = 150;
    private String search = "";

    public SubGuiNpcOptionSelect(IGuiInterface parent, GuiButtonNop original, String titleKey,
            EntityNPCInterface npc, int[] animations) {
        this.parent = parent;
        this.original = original;
        this.titleKey = titleKey;
        this.animations = animations;
        // The clone gives this screen its own copy of the button's option keys.
        options = ((GuiButtonOptionsAccess) original).symebex$options().clone();
        // Starts on the button's current option.
        pending = original.getValue();
        preview = npc == null ? null : PlayerTextPreview.npc(withPreviewType(npc));
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        // Keeps at least a 6 px margin on each side of small windows.
        imageWidth = Math.min(390, width - 12);
        imageHeight = Math.min(236, height - 12);
        super.init();
        // Splits the width into two columns after 32 px of padding; the left column holds the
        // search field and list.
        listWidth = (imageWidth - 32) / 2;
        // Passing the saved search text keeps the filter across a re-init.
        addTextField(new bin.symebex.script.client.NativeSearchField(0, this, guiLeft + 12, guiTop + 32,
                listWidth, search));
        addWidget(getTextField(0));
        getTextField(0).setResponder(value -> {
            search = value;
            filter();
        });
        list = new GuiCustomScrollNop(this, 0);
        // The scroll list's own search is turned off because field 0 does the filtering.
        list.disabledSearch();
        list.setSize(listWidth, imageHeight - 94);
        list.guiLeft = guiLeft + 12;
        list.guiTop = guiTop + 56;
        addScroll(list);
        if (animations != null) {
            // Slider id 2 starts at previewRotation / 360, so 150 degrees maps to about 0.42.
            addSlider(new GuiSliderNop(this, 2, guiLeft + listWidth + 22, guiTop + imageHeight - 60,
                    imageWidth - listWidth - 34, 20, previewRotation / 360.0F));
        }
        addButton(new GuiButtonNop(this, 0, guiLeft + imageWidth - 152, guiTop + imageHeight - 28, 68, 20, "gui.done"));
        addButton(new GuiButtonNop(this, 1, guiLeft + imageWidth - 80, guiTop + imageHeight - 28, 68, 20, "gui.cancel"));
        // Runs after the buttons exist, because filter enables or disables button 0.
        filter();
    }

    private void filter() {
        visible.clear();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.length; ++i) {
            String label = I18n.get(options[i]);
            // An option shows if the search matches either its translated label or its raw key.
            if (WandTools.matches(search, label) || WandTools.matches(search, options[i])) {
                visible.add(i);
                labels.add(label);
            }
        }
        // Unsorted, so row order stays the option order that visible records.
        list.setUnsortedList(labels);
        // indexOf returns -1 when pending is hidden. For example, with options A, B and C and B
        // filtered out, visible is [0, 2], so pending 2 selects row 1.
        list.setSelectedIndex(visible.indexOf(pending));
        // Done is only usable while the pending option is on screen.
        getButton(0).setEnabled(visible.contains(pending));
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        int index = list.getSelectedIndex();
        // With no row selected, pending keeps its previous value but Done is disabled.
        if (index >= 0) {
            pending = visible.get(index);
        }
        getButton(0).setEnabled(index >= 0);
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
        // A double click only selects the row; it does not confirm.
        scrollClicked(0.0, 0.0, 0, scroll);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Cancel and any other button just close. Done applies only if the pending option is still
        // visible after filtering.
        if (button.id == 0 && visible.contains(pending)) {
            original.setDisplay(pending);
            parent.buttonEvent(original);
        }
        close();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // When the base handling focused the search field, this makes it the screen's focused
        // element and marks dragging only for a left click.
        if (getTextField(0).isFocused()) {
            setFocused(getTextField(0));
            setDragging(button == 0);
        }
        return handled;
    }

    @Override
    public void mouseDragged(GuiSliderNop slider) {
        // Maps the slider's 0 to 1 range to 0 to 360 degrees and shows the angle on the slider.
        previewRotation = Math.round(slider.sliderValue * 360.0F);
        slider.setString(I18n.get("symebex.select.rotation", previewRotation));
    }

    @Override
    public void mousePressed(GuiSliderNop slider) {
    }

    @Override
    public void mouseReleased(GuiSliderNop slider) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        super.render(g, mouseX, mouseY, partialTicks);
        g.drawString(font, I18n.get(titleKey), guiLeft + 12, guiTop + 10, 0x202020, false);
        // Shows the button's current value, not pending, trimmed to the panel width.
        g.drawString(font, font.plainSubstrByWidth(I18n.get("symebex.select.current",
                I18n.get(options[original.getValue()])), imageWidth - 24), guiLeft + 12, guiTop + 22, 0x686868, false);
        int px = guiLeft + listWidth + 22;
        int py = guiTop + 32;
        int pw = imageWidth - listWidth - 34;
        // The slider row takes 28 extra pixels off the panel height when present.
        int ph = imageHeight - (animations == null ? 70 : 98);
        g.fill(px - 1, py - 1, px + pw + 1, py + ph + 1, 0xFFA49D89);
        g.fill(px, py, px + pw, py + ph, 0xFF343B40);
        g.drawCenteredString(font, I18n.get(options[pending]), px + pw / 2, py + 8, 0xFFEEE8D4);
        boolean rendered = false;
        if (animations != null && preview != null) {
            // Both animation fields are set on every frame, so the preview follows pending at
            // once.
            preview.currentAnimation = animations[pending];
            preview.ais.animationType = animations[pending];
            g.fill(px + 12, py + ph - 15, px + pw - 12, py + ph - 13, 0xFFDDD5BA);
            // The clip keeps the model inside the panel, between the title and the floor line.
            g.enableScissor(px + 1, py + 24, px + pw - 1, py + ph - 16);
            try {
                // The scale is the smaller of a height fit and a width fit. The boolean result
                // decides whether the unavailable message is drawn below.
                rendered = SafeEntityPreview.nativeDisplay(g, preview, pw / 2, ph - 20,
                        Math.min((ph - 40) / 72.0F, pw / 75.0F), previewRotation, 0, 0,
                        px, py, false, false);
            } finally {
                g.disableScissor();
            }
        } else if (animations == null) {
            // The description key ends in the pending index, for example
            // symebex.loot.description.3.
            g.drawWordWrap(font, Component.translatable(
                    "symebex.loot.description." + pending), px + 10, py + 32, pw - 20, 0xFFEEE8D4);
        }
        if (animations != null && !rendered) {
            g.drawWordWrap(font, Component.translatable(
                    "symebex.select.previewUnavailable"), px + 10, py + 32, pw - 20, 0xFFEEE8D4);
        }
        g.drawString(font, font.plainSubstrByWidth(I18n.get("symebex.select.confirmHint"), imageWidth - 176),
                guiLeft + 12, guiTop + imageHeight - 23, 0x686868, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (preview != null) {
            preview.tickCount++;
            // Limb motion runs at 0.6 only when the source button's id is 12; otherwise it runs at
            // 0.
            preview.walkAnimation.update(original.id == 12 ? 0.6F : 0.0F, 1.0F);
        }
    }

    private static CompoundTag withPreviewType(EntityNPCInterface npc) {
        CompoundTag nbt = npc.writeSpawnData();
        // Adds the NPC's entity type registry id to its spawn data under SymeBexPreviewType.
        nbt.putString("SymeBexPreviewType", BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
        return nbt;
    }
}

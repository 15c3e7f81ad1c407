/*
 * A searchable popup that lists the option labels of one option button in the parent NPC advanced
 * menu; picking an entry sets that button's value and passes it to the parent's button handler.
 * The options are copied once from the parent button through a mixin accessor. Each edit to the
 * search field re-runs filter, which rebuilds the row-to-option index list and the shown labels
 * and reselects the parent's current value. The choice is committed by the Select button or a
 * double click, and both the Select and Cancel paths close the popup.
 */
package top.symebex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

import noppes.npcs.client.gui.mainmenu.GuiNpcAdvanced;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.mixin.GuiButtonOptionsAccess;
import top.symebex.wand.WandTools;

public final class SubGuiRoleJobSelect extends GuiBasic implements ICustomScrollListener {
    private final GuiNpcAdvanced parent;
    private final int buttonId;
    private final String[] options;
    /**
     * Maps each list row to its index in options, in options order, so row n shows
     * options[visible.get(n)].
     */
    private final List<Integer> visible = new ArrayList<>();
    private String search = "";
    private GuiCustomScrollNop list;

    public SubGuiRoleJobSelect(GuiNpcAdvanced parent, int buttonId) {
        this.parent = parent;
        this.buttonId = buttonId;
        // The copy keeps this popup's option indices fixed for as long as it is open.
        this.options = ((GuiButtonOptionsAccess) parent.getButton(buttonId)).symebex$options().clone();
        this.imageWidth = 280;
        this.imageHeight = 220;
        setBackground("menubg.png");
    }

    @Override
    public void init() {
        super.init();
        // The field starts with the stored search, so the query survives when init runs again.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 12, guiTop + 28, 256, 20, search));
        addWidget(getTextField(0));
        getTextField(0).setResponder(value -> {
            search = value;
            filter();
        });

        list = new GuiCustomScrollNop(this, 0);
        list.disabledSearch();
        list.setSize(256, 136);
        list.guiLeft = guiLeft + 12;
        list.guiTop = guiTop + 52;
        addScroll(list);
        addButton(new GuiButtonNop(this, 0, guiLeft + 12, guiTop + 194, 122, 20, "gui.select"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 146, guiTop + 194, 122, 20, "gui.cancel"));
        // Runs after the list and button 0 exist, because filter writes to both.
        filter();
    }

    private void filter() {
        visible.clear();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            String label = I18n.get(options[i]);
            // An option matches if the query fits either its translated label or its raw key.
            if (WandTools.matches(search, label) || WandTools.matches(search, options[i])) {
                visible.add(i);
                // The row text leads with the option index, for example "3  " followed by the
                // label of options[3].
                labels.add(i + "  " + label);
            }
        }
        list.setUnsortedList(labels);
        // The parent's value is an option index; indexOf turns it into a row. With value 3 and
        // visible [1, 3, 5] the row is 1; if 3 is filtered out the result is -1, which clears the
        // selection and disables Select.
        int selected = visible.indexOf(parent.getButton(buttonId).getValue());
        list.setSelectedIndex(selected);
        getButton(0).setEnabled(selected >= 0);
    }

    private void select() {
        int index = list.getSelectedIndex();
        // Ignores a missing or out-of-range row and does nothing while the parent has no NPC.
        if (index < 0 || index >= visible.size() || parent.npc == null)
            return;
        GuiButtonNop button = parent.getButton(buttonId);
        int value = visible.get(index);
        // The parent is only told when the value really changes; the popup closes either way.
        if (value != button.getValue()) {
            button.setDisplay(value);
            parent.buttonEvent(button);
        }
        close();
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        if (button.id == 0) select();
        else close();
    }

    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        getButton(0).setEnabled(scroll.getSelectedIndex() >= 0);
    }

    @Override
    public void scrollDoubleClicked(String selected, GuiCustomScrollNop scroll) {
        select();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        boolean handled = super.mouseClicked(x, y, button);
        if (!hasSubGui()) {
            // After a click, focus stays only on the search field, and dragging is set only for a
            // left click while that field is focused.
            setFocused(getTextField(0).isFocused() ? getTextField(0) : null);
            setDragging(button == 0 && getTextField(0).isFocused());
        }
        return handled;
    }

    @Override
    public void render(GuiGraphics g, int x, int y, float partial) {
        super.render(g, x, y, partial);
        // Button 8 gets the roles title and any other button the jobs title; the count reads
        // matched/total, such as 4/12.
        g.drawString(font, I18n.get(buttonId == 8 ? "symebex.select.roles" : "symebex.select.jobs")
                + "  " + visible.size() + "/" + options.length, guiLeft + 12, guiTop + 12, 0x202020, false);
    }
}

/*
 * Popup for choosing a script language from a de-duplicated, ordered list of ids, with an optional
 * empty "inherit" entry first. The constructor fills two parallel lists of ids and display labels
 * and preselects the configured language. List clicks update the selected index. Done closes the
 * popup and then passes the chosen id to confirm, while Cancel only closes it.
 */
package bin.symebex.script.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.api.script.ScriptLanguageApi;

public final class SubGuiScriptLanguage extends GuiBasic implements ICustomScrollListener {
    /**
     * values and labels are parallel: the same index refers to one option in both.
     */
    private final List<String> values = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final Consumer<String> confirm;
    private int selected;

    public SubGuiScriptLanguage(Collection<String> nativeLoaded,
                                String configured,
                                boolean includeInherit,
                                Consumer<String> confirm) {
        this.confirm = confirm;
        this.drawDefaultBackground = false;
        // Insertion order is kept and repeats are dropped, so an id that is both loaded and
        // registered appears once, at its first position.
        LinkedHashSet<String> options = new LinkedHashSet<>();
        if (includeInherit) options.add("");
        nativeLoaded.stream().sorted().map(ScriptLanguageApi::resolve).forEach(options::add);
        ScriptLanguageApi.languages().forEach(language -> options.add(language.id()));
        // Adding the resolved configured id ensures the current setting is always in the list.
        options.add(ScriptLanguageApi.resolve(configured));

        for (String value : options) {
            values.add(value);
            String label;
            if (value.isEmpty() && includeInherit) {
                label = I18n.get("symebex.script.language_inherit");
            } else label = ScriptLanguageApi.find(value)
                    .map(language -> ApiTextClient.resolve(language.displayName()))
                    .orElse(value);
            // A label that resolves to empty, such as an empty id without the inherit option,
            // shows the localized "none" text.
            labels.add(label.isEmpty() ? I18n.get("symebex.script.language_none") : label);
        }
        selected = values.indexOf(ScriptLanguageApi.resolve(configured));
        // If the resolved id is not found, the raw configured string is tried next.
        if (selected < 0) selected = values.indexOf(configured);
    }

    @Override
    public void init() {
        // The panel takes 90% of the screen in each direction.
        this.imageWidth = this.width * 9 / 10;
        this.imageHeight = this.height * 9 / 10;
        super.init();
        GuiCustomScrollNop languageList = new GuiCustomScrollNop(this, 0);
        languageList.disabledSearch();
        languageList.guiLeft = this.guiLeft + 10;
        languageList.guiTop = this.guiTop + 30;
        languageList.setSize(this.imageWidth - 20, this.imageHeight - 64);
        languageList.setUnsortedList(this.labels);
        languageList.setSelectedIndex(this.selected);
        // The list scrolls to the preselected label so it starts in view.
        languageList.scrollTo(this.labels.get(this.selected));
        this.addScroll(languageList);

        int halfWidth = (this.imageWidth - 24) / 2;
        this.addButton(new GuiButtonNop(this, 1, this.guiLeft + 10,
                this.guiTop + this.imageHeight - 26, halfWidth, 20, "gui.done", button -> {
            // The value is read before close, and confirm runs only after the popup has closed.
            String value = this.values.get(this.selected);
            this.close();
            this.confirm.accept(value);
        }));
        this.addButton(new GuiButtonNop(this, 2, this.guiLeft + 14 + halfWidth,
                this.guiTop + this.imageHeight - 26, halfWidth, 20, "gui.cancel",
                button -> this.close()));
    }

    @Override
    public void scrollClicked(double x, double y, int mouseButton, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        // A negative index keeps the previous choice.
        if (index >= 0) this.selected = index;
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The dim overlay and panel are filled before super.render so the list and buttons are
        // drawn on top.
        graphics.fill(0, 0, this.width, this.height, 0x80000000);
        graphics.fill(this.guiLeft, this.guiTop, this.guiLeft + this.imageWidth,
                this.guiTop + this.imageHeight, 0xFF404040);
        graphics.fill(this.guiLeft + 1, this.guiTop + 1, this.guiLeft + this.imageWidth - 1,
                this.guiTop + this.imageHeight - 1, 0xFFC6C6C6);
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawString(this.font, I18n.get("symebex.script.language_title"),
                this.guiLeft + 10, this.guiTop + 12, 0xFF202020, false);
    }
}

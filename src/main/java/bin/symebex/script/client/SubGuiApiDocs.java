/*
 * Builds a searchable browser over the script API reference lines plus the hook lines for a scope,
 * shown as a group list, a signature list and a detail pane. Every change to the search text
 * reruns filter, which keeps the lines that contain every whitespace-separated search term and
 * buckets them by group. Choosing a group calls showCategory to refill the signature list, and
 * choosing a signature calls showDetail to wrap that line into the detail pane. The detail pane
 * has its own mouse-wheel scrolling, and render draws it with a thumb bar.
 */
package bin.symebex.script.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

/** Lightweight API-browser popup: filterable 3-pane reference + details. */
public final class SubGuiApiDocs extends GuiBasic implements ICustomScrollListener {
    /**
     * Reference lines come first and hook lines after them; the footer shows all.size() as the
     * total.
     */
    private final List<ScriptApiDocs.Line> all;
    /**
     * TreeMap keys give the sorted group names that follow the leading "all" entry in the group
     * list.
     */
    private final Map<String, List<ScriptApiDocs.Line>> filtered = new TreeMap<>();
    /**
     * Every line that passed the search, in the order of all; this is the list shown while
     * category is empty.
     */
    private List<ScriptApiDocs.Line> matches = List.of();
    private List<ScriptApiDocs.Line> visible = List.of();
    private String search = "";
    /**
     * Empty means the leading "all" entry is selected rather than a single group.
     */
    private String category = "";
    private GuiCustomScrollNop groups;
    private GuiCustomScrollNop signatures;
    private int categoryWidth;
    private int count;
    private int detailY;
    private int detailHeight;
    /**
     * Index of the first detail line drawn; showDetail resets it to 0 for each new selection.
     */
    private int detailScroll;
    private List<FormattedCharSequence> detail = List.of();

    public SubGuiApiDocs(String scope, List<String> hooks) {
        all = new ArrayList<>(ScriptApiDocs.lines());
        all.addAll(ScriptApiDocs.hooks(scope, hooks));
        this.drawDefaultBackground = false;
    }

    @Override
    public void init() {
        // The panel is capped at 760x440 and leaves an 8px margin on each side of smaller screens;
        // the category column is at least 86px or a quarter of the panel width.
        this.imageWidth = Math.min(760, this.width - 16);
        this.imageHeight = Math.min(440, this.height - 16);
        this.categoryWidth = Math.max(86, this.imageWidth / 4);
        super.init();
        // The field is seeded with the stored search so the query survives init being rerun, for
        // example on a window resize.
        this.addTextField(new NativeSearchField(0, this, this.guiLeft + 10, this.guiTop + 25, this.imageWidth - 20, this.search));
        this.addWidget(this.getTextField(0));
        this.getTextField(0).setResponder(text -> {
            this.search = text;
            // A new query clears the category so results start from the "all" entry.
            this.category = "";
            this.filter();
        });
        // For example, an imageHeight of 440 gives 146, capped to 110, so listHeight is 228 and
        // the lists run from guiTop+60 to guiTop+288, just above detailY at guiTop+294.
        this.detailHeight = Math.min(110, Math.max(64, this.imageHeight / 3));
        int listHeight = this.imageHeight - this.detailHeight - 102;
        this.groups = this.scroll(0, this.guiLeft + 10, this.categoryWidth, listHeight);
        this.signatures = this.scroll(1, this.guiLeft + this.categoryWidth + 16, this.imageWidth - this.categoryWidth - 26, listHeight);
        this.detailY = this.guiTop + 66 + listHeight;
        this.addButton(new GuiButtonNop(this, 0, this.guiLeft + this.imageWidth - 110, this.guiTop + this.imageHeight - 26, 100, 20, "gui.done"));
        // This runs after both scroll lists exist, because filter writes to groups and signatures.
        this.filter();
        this.setFocused(this.getTextField(0));
    }

    private GuiCustomScrollNop scroll(int id, int x, int width, int height) {
        GuiCustomScrollNop scroll = new GuiCustomScrollNop(this, id);
        scroll.disabledSearch();
        scroll.setSize(width, height);
        scroll.guiLeft = x;
        scroll.guiTop = this.guiTop + 60;
        this.addScroll(scroll);
        return scroll;
    }

    private void filter() {
        this.filtered.clear();
        var searched = new ArrayList<ScriptApiDocs.Line>();
        // Stripping first avoids empty tokens; an empty search splits to one empty term, which
        // every haystack contains, so all lines match.
        var queries = this.search.strip().toLowerCase(Locale.ROOT).split("\\s+");
        for (var line : this.all) {
            var haystack = (line.group() + " " + line.owner() + " " + line.signature() + " " + line.source()).toLowerCase(Locale.ROOT);
            if (Arrays.stream(queries).allMatch(haystack::contains)) {
                this.filtered.computeIfAbsent(line.group(), ignored -> new ArrayList<>()).add(line);
                searched.add(line);
            }
        }
        this.matches = searched;
        this.count = this.matches.size();
        var allGroups = new ArrayList<String>();
        allGroups.add(I18n.get("symebex.api.all"));
        allGroups.addAll(this.filtered.keySet());
        this.groups.setUnsortedList(allGroups);
        // If the chosen group vanished from the new results, the selection falls back to "all";
        // otherwise indexOf finds its row after the leading entry.
        if (!this.filtered.containsKey(this.category)) {
            this.category = "";
        }
        this.groups.setSelectedIndex(this.category.isEmpty() ? 0 : allGroups.indexOf(this.category));
        this.showCategory();
    }

    private void showCategory() {
        this.visible = this.category.isEmpty() ? this.matches : this.filtered.getOrDefault(this.category, List.of());
        // Each label appends the owner with the API package prefix removed and '$' shown as '.'.
        this.signatures.setUnsortedList(this.visible.stream().map(line -> line.signature() + "  ["
                + line.owner().replace("noppes.npcs.api.", "").replace('$', '.') + "]").toList());
        // Selecting -1 on an empty list makes showDetail show the no-results text.
        this.signatures.setSelectedIndex(this.visible.isEmpty() ? -1 : 0);
        this.showDetail();
    }

    private void showDetail() {
        this.detailScroll = 0;
        int index = this.signatures.getSelectedIndex();
        if (index < 0 || index >= this.visible.size()) {
            this.detail = this.font.split(Component.translatable("symebex.api.no_results"), this.imageWidth - 36);
            return;
        }
        var line = this.visible.get(index);
        // A "?" source is shown as the localized unknown text.
        var source = "?".equals(line.source()) ? I18n.get("symebex.api.unknown") : line.source();
        // Wrapping at imageWidth-36 keeps the text inside the box, which starts drawing at
        // guiLeft+14, and clear of the scrollbar at imageWidth-15.
        this.detail = this.font.split(Component.literal(line.signature() + "\n"
                + line.owner().replace('$', '.') + "\n" + line.group() + "\n"
                + I18n.get("symebex.api.source") + ": " + source), this.imageWidth - 36);
    }

    @Override
    public void scrollClicked(double x, double y, int mouseButton, GuiCustomScrollNop scroll) {
        if (scroll == this.groups) {
            // Row 0 is the "all" entry, stored as an empty category.
            this.category = this.groups.getSelectedIndex() == 0 ? "" : this.groups.getSelected();
            this.showCategory();
        } else if (scroll == this.signatures) {
            this.showDetail();
        }
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void buttonEvent(noppes.npcs.shared.client.gui.components.GuiButtonNop button) {
        // Done is the only button, so any button event closes the popup.
        this.close();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // All typed characters go to the search field regardless of focus.
        return this.getTextField(0).charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the field has focus it takes every key except 256, which falls through to the base
        // handler.
        if (keyCode != 256 && this.getTextField(0).isFocused()) {
            return this.getTextField(0).keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // A wheel step inside the detail box moves 3 lines and is clamped to 0..size-visibleLines.
        // For example, a height of 110 and a lineHeight of 9 give 11 visible lines, so 15 lines
        // allow scroll values 0..4; scrolling up (positive scrollY) decreases the scroll.
        if (x >= this.guiLeft + 10 && x < this.guiLeft + this.imageWidth - 10
                && y >= this.detailY && y < this.detailY + this.detailHeight) {
            int visibleLines = (this.detailHeight - 8) / this.font.lineHeight;
            this.detailScroll = Math.max(0, Math.min(Math.max(0, this.detail.size() - visibleLines),
                    this.detailScroll - (int) Math.signum(scrollY) * 3));
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int mouseButton) {
        boolean handled = super.mouseClicked(mouseX, mouseY, mouseButton);
        if (this.getTextField(0).isFocused()) this.setFocused(this.getTextField(0));
        // Dragging is set only for a left click that leaves the field focused, and cleared in
        // every other case.
        this.setDragging(mouseButton == 0 && this.getTextField(0).isFocused());
        return handled;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Backgrounds and the detail box are filled before super.render so widgets paint over
        // them; text labels are drawn afterwards.
        graphics.fill(0, 0, this.width, this.height, 0xB0101010);
        graphics.fill(this.guiLeft, this.guiTop, this.guiLeft + this.imageWidth, this.guiTop + this.imageHeight, 0xFF303030);
        graphics.fill(this.guiLeft + 1, this.guiTop + 1, this.guiLeft + this.imageWidth - 1, this.guiTop + this.imageHeight - 1, 0xFFC6C6C6);
        graphics.fill(this.guiLeft + 10, this.detailY, this.guiLeft + this.imageWidth - 10, this.detailY + this.detailHeight, 0xFF202020);
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawString(this.font, I18n.get("symebex.api.title"), this.guiLeft + 10, this.guiTop + 10, 0x202020, false);
        graphics.drawString(this.font, I18n.get("symebex.api.category"), this.guiLeft + 10, this.guiTop + 49, 0x202020, false);
        graphics.drawString(this.font, I18n.get("symebex.api.signature"), this.guiLeft + this.categoryWidth + 16, this.guiTop + 49, 0x202020, false);
        // The footer shows the shown, matched and total line counts.
        graphics.drawString(this.font, this.visible.size() + " / " + this.count + " / " + this.all.size(),
                this.guiLeft + 10, this.guiTop + this.imageHeight - 20, 0x202020, false);

        int visibleLines = (this.detailHeight - 8) / this.font.lineHeight;
        for (int i = 0; i < visibleLines && this.detailScroll + i < this.detail.size(); i++) {
            graphics.drawString(this.font, this.detail.get(this.detailScroll + i),
                    this.guiLeft + 14, this.detailY + 4 + i * this.font.lineHeight, 0xFFF0F0F0, false);
        }
        if (this.detail.size() > visibleLines) {
            int trackHeight = this.detailHeight - 8;
            // For example, a track of 102, 11 visible lines and 22 detail lines give a thumb of 51
            // that travels 51px over scroll 0..11; the division is safe because size exceeds
            // visibleLines here.
            int thumbHeight = Math.max(8, trackHeight * visibleLines / this.detail.size());
            int thumbY = this.detailY + 4 + (trackHeight - thumbHeight) * this.detailScroll
                    / (this.detail.size() - visibleLines);
            graphics.fill(this.guiLeft + this.imageWidth - 15, this.detailY + 4,
                    this.guiLeft + this.imageWidth - 12, this.detailY + this.detailHeight - 4, 0xFF555555);
            graphics.fill(this.guiLeft + this.imageWidth - 15, thumbY,
                    this.guiLeft + this.imageWidth - 12, thumbY + thumbHeight, 0xFFD0D0D0);
        }
    }
}

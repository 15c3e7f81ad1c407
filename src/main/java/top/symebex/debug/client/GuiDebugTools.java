/*
 * Debug screen for either quests and dialogs or player factions, fixed by the opening snapshot.
 * Server snapshots arrive through receive, which rebuilds the sorted lists and, once the screen is
 * laid out, calls init to rebuild every widget from stored state, so category, selected, objective
 * and search survive each rebuild. The left list picks a category or player, the right list a
 * quest, dialog or faction, and the detail column acts on that choice. Each user action goes out
 * through send with session and hand, and updateButtons gates the buttons on the current selection
 * and inputs.
 */
package top.symebex.debug.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextArea;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.debug.DebugToolPacket;
import top.symebex.mixin.WandScrollAccess;
import top.symebex.wand.WandTools;

public final class GuiDebugTools extends GuiBasic implements ICustomScrollListener {
    /**
     * Compared by DebugToolsClient with each incoming packet, so updates meant for an older screen
     * are ignored.
     */
    final long session;
    private final boolean quests;
    /**
     * Meaningful only when quests is true; toggled by button 101 and checked in receive so packets
     * of the other mode are dropped.
     */
    private boolean dialogs;
    private final InteractionHand hand;
    /**
     * Quest mode: categories, each carrying a Quests or Dialogs list. Faction mode: the factions
     * of target with Points, Default and the Neutral and Friendly thresholds.
     */
    private final List<CompoundTag> entries = new ArrayList<>();
    private final List<CompoundTag> players = new ArrayList<>();
    /**
     * Id of the player whose factions are shown; the left list shows the player's Title, but only
     * the Id is kept here.
     */
    private String target;
    /**
     * Category Id, -1 for none; kept across rebuilds and reset by receive when the new entries
     * lack it.
     */
    private int category = -1;
    /**
     * Id of the chosen task or faction, -1 for none; always matched by Id, never by list position.
     */
    private int selected = -1;
    private CatalogScroll left;
    private CatalogScroll right;
    private GuiCustomScrollNop objectives;
    private CompoundTag detail = new CompoundTag();
    private String search = "";
    private String result = "";
    private String error = "";
    /**
     * Index into the Objectives list of detail, -1 when no objective is chosen.
     */
    private int objective = -1;
    private int detailX;
    private int detailWidth;

    GuiDebugTools(DebugToolPacket.Snapshot packet) {
        session = packet.session();
        quests = packet.quests();
        hand = packet.hand();
        // Set before receive so the faction-mode Target check in receive accepts this first
        // packet.
        target = packet.data().getString("Target");
        // receive calls init only once width is set, so here it just fills the lists before
        // layout.
        receive(packet.data());
    }

    void receive(CompoundTag data) {
        // Drops packets of the other quest/dialog mode, such as a quest list arriving after
        // switching to dialogs.
        if (quests && data.getBoolean("Dialogs") != dialogs) return;
        // Drops factions of a player other than target, such as a late reply for a player clicked
        // earlier.
        if (!quests && !target.equals(data.getString("Target"))) return;
        detail = data.getCompound("Detail");
        result = data.getString("Result");
        error = data.getString("Error");
        entries.clear();
        players.clear();
        // Type 10 asks for compound tags, so each cast holds; a list of another type reads as
        // empty.
        for (Tag tag : data.getList("Entries", 10)) entries.add((CompoundTag) tag);
        // Quest mode puts categories with an active quest (or read dialog) first; then title
        // ignoring case, then Id for ties. In faction mode the first key is 1 for all.
        entries.sort(Comparator.<CompoundTag>comparingInt(entry -> quests && activeCategory(entry) ? 0 : 1)
            .thenComparing(entry -> entry.getString("Title"), String.CASE_INSENSITIVE_ORDER)
            .thenComparingInt(entry -> entry.getInt("Id")));
        for (Tag tag : data.getList("Players", 10)) players.add((CompoundTag) tag);
        players.sort(Comparator.comparing(entry -> entry.getString("Title"), String.CASE_INSENSITIVE_ORDER));
        // If the remembered category is gone, fall back to the first sorted entry, or -1 when
        // nothing arrived.
        if (quests && entries.stream().noneMatch(entry -> entry.getInt("Id") == category))
            category = entries.isEmpty() ? -1 : entries.get(0).getInt("Id");
        // Rebuild widgets only on a screen that is already laid out.
        if (width > 0) init();
    }

    /**
     * True when any task in the category is active, or read in dialog mode; drives both the sort
     * and the left-list outline.
     */
    private boolean activeCategory(CompoundTag category) {
        for (Tag tag : category.getList(dialogs ? "Dialogs" : "Quests", 10))
            if (((CompoundTag) tag).getBoolean(dialogs ? "Read" : "Active")) return true;
        return false;
    }

    /**
     * Title Mine with Id 4 gives "Mine [4]". The label is also the key used to find an entry from
     * a scroll selection.
     */
    private static String label(CompoundTag entry) {
        return entry.getString("Title") + " [" + entry.getInt("Id") + "]";
    }

    @Override
    public void init() {
        // Panel capped at 640 by 340 and kept 8 px from each window edge.
        imageWidth = Math.min(640, width - 16);
        imageHeight = Math.min(340, height - 16);
        super.init();
        // Four-column grid: with imageWidth 640, column is 152, the lists span x 8–160 and
        // 168–320, and the detail area starts at 328 with width 304.
        int column = (imageWidth - 32) / 4;
        detailX = guiLeft + column * 2 + 24;
        detailWidth = imageWidth - column * 2 - 32;
        addLabel(new GuiLabel(
            0,
            quests ? "item.symebex.quest_wand" : "item.symebex.faction_wand",
            guiLeft + 8,
            guiTop + 10));
        addButton(new GuiButtonNop(this, 100, guiLeft + imageWidth - 68, guiTop + 5, 60, 20, "symebex.wand.refresh"));
        // Button 101 switches quest and dialog mode; value index 1 means dialogs.
        if (quests) addButton(new GuiButtonNop(
            this,
            101,
            guiLeft + 120,
            guiTop + 5,
            120,
            20,
            new String[] { "symebex.debug.questMode", "symebex.debug.dialogMode" },
            dialogs ? 1 : 0));
        // Field 0 is the search box, seeded with search so a rebuild keeps the typed text.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 8, guiTop + 29, column * 2 + 8, 18, search));
        getTextField(0).setHint(Component.translatable("symebex.debug.search"));
        // Each edit refilters the right list; if the selected entry drops out, selection,
        // objective and detail are cleared so no action targets a hidden entry.
        getTextField(0).setResponder(value -> {
            search = value;
            if (quests) refreshQuests();
            else refreshFactions();
            if (selected >= 0 && !right.getList().contains(label(selectedEntry()))) {
                selected = -1;
                objective = -1;
                detail = new CompoundTag();
                right.clearSelection();
                // objectives exists only outside dialog mode, and text area 3 only inside it.
                if (quests && !dialogs) objectives.setUnsortedList(List.of());
                if (dialogs) ((GuiTextArea) get(3)).setText("");
            }
            updateButtons();
        });
        addLabel(new GuiLabel(
            1,
            quests
                ? (dialogs ? "symebex.debug.dialogCategories" : "symebex.debug.categories")
                : "symebex.debug.onlinePlayers",
            guiLeft + 8,
            guiTop + 53));
        addLabel(new GuiLabel(
            2,
            quests ? (dialogs ? "symebex.debug.dialogs" : "symebex.debug.quests") : "symebex.debug.factions",
            guiLeft + column + 16,
            guiTop + 53));
        // Both lists share one size; the height leaves room for the header rows and the footer.
        left = new CatalogScroll(0);
        left.setSize(column, imageHeight - 95);
        left.guiLeft = guiLeft + 8;
        left.guiTop = guiTop + 66;
        right = new CatalogScroll(1);
        right.setSize(column, imageHeight - 95);
        right.guiLeft = guiLeft + column + 16;
        right.guiTop = guiTop + 66;
        addScroll(left);
        addScroll(right);
        if (quests) {
            List<String> labels = new ArrayList<>();
            for (CompoundTag entry : entries) {
                String label = label(entry);
                labels.add(label);
                // Active categories get an outline in the left list.
                if (activeCategory(entry)) left.active.add(label);
            }
            left.setUnsortedList(labels);
            // Reselect the remembered category by Id after the list is rebuilt.
            for (CompoundTag entry : entries) if (entry.getInt("Id") == category) left.setSelected(label(entry));
            refreshQuests();
            // Dialog mode shows read-only text and returns before text field 1 or buttons 1–7
            // exist; updateButtons then finds no button 1 and does nothing.
            if (dialogs) {
                GuiTextArea text =
                    new GuiTextArea(3, detailX, guiTop + 72, detailWidth, imageHeight - 104, detail.getString("Text"));
                text.enabled = false;
                add(text);
                return;
            }
            objectives = new GuiCustomScrollNop(this, 2);
            objectives.disabledSearch();
            // At least 14 px, one row, even on short windows.
            objectives.setSize(detailWidth, Math.max(14, imageHeight - 198));
            objectives.guiLeft = detailX;
            objectives.guiTop = guiTop + 72;
            addScroll(objectives);
            ListTag goals = detail.getList("Objectives", 10);
            List<String> goalLabels = new ArrayList<>();
            for (int i = 0; i < goals.size(); i++)
                goalLabels.add((i + 1) + ". " + goals.getCompound(i).getString("Text"));
            objectives.setUnsortedList(goalLabels);
            // Drop an objective index that the new detail no longer has.
            if (objective < 0 || objective >= goalLabels.size()) objective = -1;
            else objectives.setSelected(goalLabels.get(objective));
            // Field 1 holds the progress to set, prefilled from the chosen objective's Progress.
            addTextField(new GuiTextFieldNop(
                1,
                this,
                detailX,
                guiTop + imageHeight - 120,
                detailWidth / 2 - 2,
                18,
                objective < 0 ? "0" : Integer.toString(goals.getCompound(objective).getInt("Progress"))));
            addButton(new GuiButtonNop(
                this,
                6,
                detailX + detailWidth / 2 + 2,
                guiTop + imageHeight - 120,
                detailWidth / 2 - 2,
                18,
                "symebex.debug.setProgress"));
            // Buttons 1–5 fill two columns: i % 2 picks the column and i / 2 the row, so
            // markFinished (i 4) starts row three and reward (7) takes its right side.
            String[] keys = { "acceptQuest", "abandon", "clearHistory", "restart", "markFinished" };
            for (int i = 0; i < keys.length; i++) addButton(new GuiButtonNop(
                this,
                i + 1,
                detailX + (i % 2) * (detailWidth / 2 + 2),
                guiTop + imageHeight - 96 + i / 2 * 22,
                detailWidth / 2 - 2,
                20,
                "symebex.debug." + keys[i]));
            addButton(new GuiButtonNop(
                this,
                7,
                detailX + detailWidth / 2 + 2,
                guiTop + imageHeight - 52,
                detailWidth / 2 - 2,
                20,
                "symebex.debug.reward"));
        } else {
            // Players are listed by Title only; target keeps the matching Id.
            left.setUnsortedList(players.stream().map(entry -> entry.getString("Title")).toList());
            for (CompoundTag entry : players)
                if (entry.getString("Id").equals(target)) left.setSelected(entry.getString("Title"));
            refreshFactions();
            // Rows: field 1 with set points (1), field 3 amount with minus (8) and plus (3),
            // hostile/neutral/friendly (5–7), field 2 with set default (2), and reset default (4).
            int half = detailWidth / 2;
            int y = guiTop + imageHeight - 136;
            addTextField(new GuiTextFieldNop(1, this, detailX, y, half - 2, 18, "0"));
            addButton(new GuiButtonNop(this, 1, detailX + half + 2, y, half - 2, 18, "symebex.debug.setPlayer"));
            addTextField(new GuiTextFieldNop(3, this, detailX, y + 24, half - 2, 18, "100"));
            addButton(new GuiButtonNop(this, 8, detailX + half + 2, y + 24, (half - 4) / 2, 18, "\u2212"));
            addButton(
                new GuiButtonNop(this, 3, detailX + half + 4 + (half - 4) / 2, y + 24, (half - 4) / 2, 18, "+"));
            String[] keys = { "hostile", "neutral", "friendly" };
            for (int i = 0; i < 3; i++) addButton(new GuiButtonNop(
                this,
                5 + i,
                detailX + i * detailWidth / 3,
                y + 48,
                detailWidth / 3 - 2,
                18,
                "symebex.debug." + keys[i]));
            addTextField(new GuiTextFieldNop(2, this, detailX, y + 72, half - 2, 18, "0"));
            addButton(new GuiButtonNop(this, 2, detailX + half + 2, y + 72, half - 2, 18, "symebex.debug.setDefault"));
            addButton(new GuiButtonNop(this, 4, detailX, y + 96, detailWidth, 18, "symebex.debug.resetDefault"));
            // Overwrite the "0" seeds of fields 1 and 2 with the selected faction's values.
            refreshPoints();
        }
        // Max length 11 fits "-2147483648"; every edit revalidates buttons. Quest mode has only
        // field 1.
        for (int id : quests ? new int[] { 1 } : new int[] { 1, 2, 3 }) {
            getTextField(id).setMaxLength(11);
            getTextField(id).setResponder(value -> updateButtons());
        }
        updateButtons();
    }

    /**
     * Tasks of the current category sorted by title ignoring case; empty when no category matches.
     */
    private List<CompoundTag> tasks() {
        for (CompoundTag entry : entries) if (entry.getInt("Id") == category) {
            List<CompoundTag> tasks = new ArrayList<>();
            for (Tag tag : entry.getList(dialogs ? "Dialogs" : "Quests", 10)) tasks.add((CompoundTag) tag);
            tasks.sort(Comparator.comparing(task -> task.getString("Title"), String.CASE_INSENSITIVE_ORDER));
            return tasks;
        }
        return List.of();
    }

    /**
     * Rebuilds the right list from search-filtered tasks, outlines active quests or read dialogs,
     * and reselects the remembered task by Id.
     */
    private void refreshQuests() {
        right.active.clear();
        List<CompoundTag> tasks =
            tasks().stream().filter(entry -> WandTools.matches(search, label(entry))).toList();
        right.setUnsortedList(tasks.stream().map(GuiDebugTools::label).toList());
        for (CompoundTag task : tasks) {
            if (task.getBoolean(dialogs ? "Read" : "Active")) right.active.add(label(task));
            if (task.getInt("Id") == selected) right.setSelected(label(task));
        }
    }

    /**
     * Same as refreshQuests for factions, without outlines.
     */
    private void refreshFactions() {
        right.setUnsortedList(entries.stream()
            .filter(entry -> WandTools.matches(search, label(entry)))
            .map(GuiDebugTools::label)
            .toList());
        for (CompoundTag entry : entries)
            if (entry.getInt("Id") == selected) right.setSelected(label(entry));
    }

    /**
     * Leaves the fields unchanged when no faction matches selected.
     */
    private void refreshPoints() {
        for (CompoundTag entry : entries) if (entry.getInt("Id") == selected) {
            getTextField(1).setValue(Integer.toString(entry.getInt("Points")));
            getTextField(2).setValue(Integer.toString(entry.getInt("Default")));
            return;
        }
    }

    private void updateButtons() {
        // No button 1 exists in dialog mode, so nothing is gated then.
        if (getButton(1) == null) return;
        // Empty tag when nothing is selected, so its flags read false and its numbers 0.
        CompoundTag entry = selectedEntry();
        if (quests) {
            boolean active = entry.getBoolean("Active");
            for (int id = 1; id <= 6; id++) getButton(id).setEnabled(selected >= 0);
            // Accept only an inactive quest; abandon (2) and reward (7) only an active one.
            getButton(1).setEnabled(selected >= 0 && !active);
            getButton(2).setEnabled(active);
            getButton(7).setEnabled(active);
            // Set progress also needs detail for this very quest, Editable true, a chosen
            // objective and a value from 0 to its Max, e.g. 0–10 for Max 10.
            getButton(6).setEnabled(
                active && detail.getInt("Id") == selected
                    && detail.getBoolean("Editable")
                    && objective >= 0
                    && number(1) != null
                    && number(1) >= 0
                    && number(1) <= detail.getList("Objectives", 10).getCompound(objective).getInt("Max"));
        } else {
            for (int id = 1; id <= 8; id++) getButton(id).setEnabled(selected >= 0);
            // Setting points or default needs a parsable integer; plus and minus need a
            // non-negative amount.
            getButton(1).setEnabled(selected >= 0 && number(1) != null);
            getButton(2).setEnabled(selected >= 0 && number(2) != null);
            boolean delta = number(3) != null && number(3) >= 0;
            getButton(3).setEnabled(selected >= 0 && delta);
            getButton(8).setEnabled(selected >= 0 && delta);
            // Hostile stays disabled when either threshold equals Integer.MIN_VALUE.
            getButton(5).setEnabled(
                selected >= 0
                    && Math.min(entry.getInt("Neutral"), entry.getInt("Friendly")) > Integer.MIN_VALUE);
            // Neutral needs Neutral below Friendly, i.e. a non-empty neutral band.
            getButton(6).setEnabled(selected >= 0 && entry.getInt("Neutral") < entry.getInt("Friendly"));
        }
    }

    /**
     * Null for empty, non-numeric or out-of-range text.
     */
    private Integer number(int field) {
        try {
            return Integer.valueOf(getTextField(field).getValue());
        } catch (NumberFormatException invalid) {
            return null;
        }
    }

    /**
     * Looks the selected Id up among the current category's tasks or the factions; empty tag when
     * none matches.
     */
    private CompoundTag selectedEntry() {
        for (CompoundTag entry : quests ? tasks() : entries)
            if (entry.getInt("Id") == selected) return entry;
        return new CompoundTag();
    }

    private void send(int action, int value) {
        // In dialog mode every request, refreshes included, goes out as action 8.
        DebugToolPacket.send(quests, dialogs ? 8 : action, selected, value, objective, target, session, hand);
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        // Switching mode clears all selections and lists, rebuilds an empty screen, then requests
        // the new mode's data; receive drops replies still of the old mode.
        if (quests && button.id == 101) {
            dialogs = button.getValue() == 1;
            objective = -1;
            category = -1;
            selected = -1;
            detail = new CompoundTag();
            entries.clear();
            error = result = search = "";
            init();
            send(0, 0);
            return;
        }
        // Refresh is action 0 and needs no selection.
        if (button.id == 100) {
            send(0, 0);
            return;
        }
        // All other actions need a selected entry.
        if (selected < 0) return;
        if (quests) {
            // Only set progress (6) carries a value, the parsed field 1.
            send(button.id, button.id == 6 ? number(1) : 0);
        } else if (button.id == 8) {
            // Minus reuses action 3 with the amount negated: 100 goes out as send(3, -100).
            send(3, -number(3));
        } else {
            send(
                button.id,
                switch (button.id) {
                    case 1 -> number(1);
                    case 2 -> number(2);
                    case 3 -> number(3);
                    default -> 0;
                });
        }
    }

    /**
     * Scroll id tells the lists apart: 2 objectives, 0 left list, 1 right list.
     */
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        if (scroll.id == 2) {
            // Position in the shown list equals the Objectives index, since labels are built in
            // that order.
            objective = objectives.getList().indexOf(scroll.getSelected());
            if (objective >= 0) getTextField(1).setValue(
                Integer.toString(detail.getList("Objectives", 10).getCompound(objective).getInt("Progress")));
        } else if (quests && scroll.id == 0) {
            // A new category clears task, objective and detail before refreshing the right list.
            for (CompoundTag entry : entries)
                if (label(entry).equals(scroll.getSelected())) category = entry.getInt("Id");
            selected = -1;
            objective = -1;
            detail = new CompoundTag();
            right.clearSelection();
            refreshQuests();
            if (!dialogs) objectives.setUnsortedList(List.of());
            else ((GuiTextArea) get(3)).setText("");
        } else if (!quests && scroll.id == 0) {
            // A new player empties the faction list at once and requests that player's factions;
            // receive accepts only data for the new target.
            for (CompoundTag entry : players)
                if (entry.getString("Title").equals(scroll.getSelected())) target = entry.getString("Id");
            selected = -1;
            right.clearSelection();
            entries.clear();
            right.setUnsortedList(List.of());
            send(0, 0);
        } else {
            // The last entry whose label matches wins.
            for (CompoundTag entry : quests ? tasks() : entries)
                if (label(entry).equals(scroll.getSelected())) selected = entry.getInt("Id");
            objective = -1;
            if (quests) {
                detail = new CompoundTag();
                if (!dialogs) objectives.setUnsortedList(List.of());
                else ((GuiTextArea) get(3)).setText("");
                // Quest selection fetches detail from the server; faction selection reads points
                // already held in entries.
                send(0, 0);
            } else {
                refreshPoints();
            }
        }
        updateButtons();
    }

    public void scrollDoubleClicked(String selected, GuiCustomScrollNop scroll) {
        // Double-clicking a quest accepts it when the accept button is enabled.
        if (quests && !dialogs && scroll.id == 1 && getButton(1).active) buttonEvent(getButton(1));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        renderBackground(g, mx, my, partial);
        g.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xFFC0C0C0);
        g.renderOutline(guiLeft, guiTop, imageWidth, imageHeight, 0xFF555555);
        // The panel is filled by hand above, so the base class's own background is switched off.
        drawDefaultBackground = false;
        super.render(g, mx, my, partial);
        // Placeholder text when search or data leaves the right list empty.
        if (right.getList().isEmpty())
            g.drawString(
                font,
                font.plainSubstrByWidth(I18n.get("symebex.debug.empty"), right.getWidth() - 10),
                right.guiLeft + 5,
                right.guiTop + 5,
                0xFFFFFFFF,
                false);
        CompoundTag entry = selectedEntry();
        g.drawString(
            font,
            font.plainSubstrByWidth(
                selected < 0 ? I18n.get("symebex.debug.selectEntry") : label(entry), detailWidth),
            detailX,
            guiTop + 32,
            0xFF202020,
            false);
        if (quests && dialogs) {
            if (selected >= 0) g.drawString(
                font,
                I18n.get(entry.getBoolean("Read") ? "symebex.debug.dialogRead" : "symebex.debug.dialogUnread"),
                detailX,
                guiTop + 49,
                0xFF202020,
                false);
        } else if (quests) {
            // Active quests show completed or active; inactive ones finished or inactive.
            String state = entry.getBoolean("Active")
                ? (entry.getBoolean("Completed") ? "completed" : "active")
                : (entry.getBoolean("Finished") ? "finished" : "inactive");
            g.drawString(font, I18n.get("symebex.debug." + state), detailX, guiTop + 47, 0xFF202020, false);
            String info = detail.contains("Type")
                ? I18n.get("symebex.debug.questType", detail.getInt("Type")) + " / " + detail.getString("Completer")
                : "";
            g.drawString(font, font.plainSubstrByWidth(info, detailWidth), detailX, guiTop + 60, 0xFF555555, false);
            // The read-only hint shows only when detail says Editable is false; no detail still
            // shows the finished hint.
            String hint = !detail.contains("Editable") || detail.getBoolean("Editable")
                ? "finishedHint"
                : "readOnlyProgress";
            g.drawString(
                font,
                font.plainSubstrByWidth(I18n.get("symebex.debug." + hint), detailWidth),
                detailX,
                guiTop + imageHeight - 28,
                0xFF555555,
                false);
            // Full hint as a tooltip over its row, since the drawn text may be cut to width.
            if (
                my >= guiTop + imageHeight - 30 && my < guiTop + imageHeight - 18 && mx >= detailX)
                g.renderTooltip(font, Component.translatable("symebex.debug." + hint), mx, my);
        } else if (selected >= 0) {
            int points = entry.getInt("Points");
            int neutral = entry.getInt("Neutral");
            int friendly = entry.getInt("Friendly");
            // Friendly at or above Friendly, hostile below Neutral, else neutral: Neutral 0,
            // Friendly 1000, points 500 gives 1.
            int state = points >= friendly ? 2 : points < neutral ? 0 : 1;
            String[] keys = { "hostile", "neutral", "friendly" };
            int[] colors = { 0xFFA83D3D, 0xFFB08A28, 0xFF387C45 };
            String text = points + " \u00b7 " + I18n.get("symebex.debug." + keys[state])
                + (entry.getBoolean("Inherited") ? " *" : "");
            g.drawString(font, text, detailX, guiTop + 48, colors[state], false);
            // Three colored bands labeled with their ranges; the current band gets a white
            // outline.
            for (int i = 0; i < 3; i++) {
                int x = detailX + i * detailWidth / 3;
                int w = detailWidth / 3;
                g.fill(x, guiTop + 64, x + w - 1, guiTop + 78, colors[i]);
                if (i == state) g.renderOutline(x, guiTop + 64, w - 1, 14, 0xFFFFFFFF);
                String range = i == 0 ? "<" + neutral : i == 1 ? Integer.toString(neutral) : "\u2265" + friendly;
                g.drawString(font, font.plainSubstrByWidth(range, w - 3), x + 2, guiTop + 67, 0xFFFFFFFF, false);
            }
            if (
                mx >= detailX && mx < detailX + detailWidth
                    && my >= guiTop + 45
                    && my <= guiTop + 80)
                g.renderTooltip(font, Component.translatable("symebex.debug.ranges", neutral, friendly,
                    entry.getInt("Default")), mx, my);
        }
        // Without a result the mode's hint shows; otherwise the translated result, plus any error
        // text.
        String feedback = result.isEmpty()
            ? I18n.get(
                quests ? (dialogs ? "symebex.debug.dialogHint" : "symebex.debug.activeHint")
                    : "symebex.debug.defaultHint")
            : I18n.get(result) + (error.isEmpty() ? "" : ": " + error);
        g.drawString(
            font,
            font.plainSubstrByWidth(feedback, imageWidth - 16),
            guiLeft + 8,
            guiTop + imageHeight - 14,
            0xFF202020,
            false);
        // Hovering the footer row shows the full feedback as a tooltip.
        if (
            my >= guiTop + imageHeight - 16 && mx >= guiLeft && mx < guiLeft + imageWidth)
            g.renderTooltip(font, Component.literal(feedback), mx, my);
    }

    /**
     * List with search off that outlines every label in active.
     */
    private final class CatalogScroll extends GuiCustomScrollNop {
        final Set<String> active = new HashSet<>();

        CatalogScroll(int id) {
            super(GuiDebugTools.this, id);
            disabledSearch();
        }

        @Override
        protected void drawItems(GuiGraphics g) {
            super.drawItems(g);
            WandScrollAccess access = (WandScrollAccess) (Object) this;
            int offset = access.symebex$scrollY();
            // Rows are 14 px; start at the first row not scrolled above view (offset 20 gives row
            // 2 at y 12) and stop once a row would reach the bottom.
            for (int i = (offset + 13) / 14; i < list.size(); i++) {
                int y = i * 14 + 4 - offset;
                if (y + 12 >= getHeight()) break;
                // The outline is narrower when a scrollbar is shown.
                if (active.contains(list.get(i))) g.renderOutline(
                    2,
                    y - 3,
                    getWidth() - (access.symebex$maxScrollY() > 0 ? 15 : 5),
                    14,
                    0xFF35D6E8);
            }
        }
    }
}

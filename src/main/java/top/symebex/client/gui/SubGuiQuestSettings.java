/*
 * Builds the settings sub-panel for a single quest and lays out a different set of widgets for
 * each quest type. The craft type (6) gets a nine-slot output grid, station icons, a searchable
 * six-row recipe list with a scrollbar, and a recipe preview. The kill (2) and area-kill (4) types
 * get three target rows and a searchable list of nearby entities; manual (5) gets key rows,
 * location (3) gets three names, and explore (7) gets bounds and a percent slider. init dispatches
 * to one setup method per type, and the focus-loss, button, slider and scroll callbacks write
 * edits directly into quest.questInterface. Selection state such as the craft slot, station,
 * search text and scroll offset lives in fields, so re-running init rebuilds the widgets without
 * losing it.
 */
package top.symebex.client.gui;

import bin.symebex.script.client.NativeSearchField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import noppes.npcs.controllers.data.Quest;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.quests.QuestKill;
import noppes.npcs.quests.QuestLocation;
import noppes.npcs.quests.QuestManual;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiSliderNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;
import noppes.npcs.shared.client.gui.listeners.ISliderListener;
import noppes.npcs.shared.client.gui.listeners.ITextfieldListener;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import top.symebex.quest.CraftStation;
import top.symebex.quest.QuestAreaKill;
import top.symebex.quest.QuestCraft;
import top.symebex.quest.QuestExplore;
import top.symebex.text.client.PlayerTextPreview;

/**
 * The listener callbacks route first by quest.type and then by widget id, so the ids handed out in
 * the setup methods (0–8, 10–15, 20–23, 30–38, 90, 200+ and 300–305) must stay in step with the
 * ranges tested in unFocused, buttonEvent and mouseClicked.
 */
public final class SubGuiQuestSettings extends GuiQuestPanel implements ITextfieldListener, ISliderListener,
    ICustomScrollListener {
    /**
     * label is the text shown in the candidate list, value is what gets written into a target name
     * field, and preview is the entity drawn in the preview box once the candidate is picked.
     */
    private record Candidate(String label, String value, LivingEntity preview) {}
    private final Quest quest;
    private GuiCustomScrollNop candidatesScroll;
    /**
     * Starts as an empty immutable list and is replaced only in setupTargets, so layouts other
     * than the target ones never read candidates.
     */
    private List<Candidate> candidates = List.of();
    /**
     * When this is null, renderPanel shows a help text in the preview box instead of an entity.
     */
    private LivingEntity nearbyPreview;
    /**
     * Together with selectedTargetRow, this remembers which name field (id 0–2) the user last
     * clicked, so that a candidate pick lands in that row.
     */
    private GuiTextFieldNop selectedTargetField;
    /**
     * Index 0–8 into the parallel QuestCraft arrays (outputs, required, stations, recipeIds); it
     * also decides which slot button is highlighted.
     */
    private int selectedCraftSlot;
    private int selectedTargetRow;
    private String targetSearch = "";
    /**
     * Holds the map keys currently shown in the three rows. saveTargets removes these keys before
     * it re-adds the edited names, so a renamed row replaces its old entry while keys beyond the
     * third row are left untouched.
     */
    private final List<String> visibleTargetKeys = new ArrayList<>(3);
    private final List<Candidate> visibleCandidates = new ArrayList<>();
    private final List<GuiQuestItemSlotButton> craftSlotButtons = new ArrayList<>(9);
    /**
     * The capacity is sized to the CraftStation constants, with one icon per station.
     */
    private final List<StationIconButton> stationIconButtons = new ArrayList<>(CraftStation.values().length);
    private final List<RecipeRowButton> recipeRowButtons = new ArrayList<>(6);
    private final List<QuestCraftRecipe> visibleRecipes = new ArrayList<>();
    private CraftStation selectedStation = CraftStation.WORKBENCH;
    private QuestCraftRecipe selectedRecipe;
    private String recipeSearch = "";
    /**
     * Index of the recipe shown in the first visible row. refreshRecipeList keeps it within
     * 0..visibleRecipes.size()-6.
     */
    private int recipeScrollOffset;
    private boolean draggingRecipeScrollbar;
    /**
     * Guards the catalog request so it happens once per panel instance, even though init runs
     * again after every craft-slot click.
     */
    private boolean requestedRecipeLists;

    /**
     * Picks the panel size for each type; any type not listed, including location, gets 350x220.
     * For a craft quest it preselects the first configured slot and seeds selectedRecipe with a
     * placeholder built from that slot's stored data and an empty input list. refreshRecipeList
     * later swaps the placeholder for the catalog entry that has the same id.
     */
    public SubGuiQuestSettings(Quest quest) {
        this.quest = quest;
        if (quest.type == 6) {
            imageWidth = 600;
            imageHeight = 340;
        } else if (quest.type == 2) {
            imageWidth = 560;
            imageHeight = 300;
        } else if (quest.type == 4) {
            imageWidth = 560;
            imageHeight = 320;
        } else if (quest.type == 5) {
            imageWidth = 360;
            imageHeight = 230;
        } else if (quest.type == 7) {
            imageWidth = 380;
            imageHeight = 320;
        } else {
            imageWidth = 350;
            imageHeight = 220;
        }
        // When no slot is configured, the loop leaves selectedCraftSlot at 0 and the second check
        // fails, so the station stays WORKBENCH and selectedRecipe stays null.
        if (quest.type == 6) {
            QuestCraft craft = (QuestCraft) quest.questInterface;
            for (int i = 0; i < 9; ++i) {
                if (craft.configured(i)) {
                    selectedCraftSlot = i;
                    break;
                }
            }
            if (craft.configured(selectedCraftSlot)) {
                selectedStation = CraftStation.byKey(craft.stations[selectedCraftSlot]);
                selectedRecipe = new QuestCraftRecipe(craft.stations[selectedCraftSlot], craft.recipeIds[selectedCraftSlot],
                    craft.recipeName(selectedCraftSlot), craft.outputs[selectedCraftSlot], List.of());
            }
        }
    }

    @Override
    public void init() {
        super.init();
        // init also runs from a slot click in the middle of an interaction, so any scrollbar drag
        // that was in progress is dropped here.
        draggingRecipeScrollbar = false;
        if (quest.type == 6) {
            setupCraft((QuestCraft) quest.questInterface);
        } else if (quest.type == 7) {
            setupExplore((QuestExplore) quest.questInterface);
        } else if (quest.type == 3) {
            setupLocation((QuestLocation) quest.questInterface);
        } else if (quest.type == 5) {
            setupManual();
        } else {
            setupTargets();
        }
    }

    private void setupCraft(QuestCraft craft) {
        // The flag is set before the request, so a rebuild triggered later never asks the catalog
        // again.
        if (!requestedRecipeLists) {
            requestedRecipeLists = true;
            QuestCraftRecipeCatalog.requestMissingLists();
        }
        craftSlotButtons.clear();
        stationIconButtons.clear();
        recipeRowButtons.clear();
        // Lays out a 3x3 grid with a 32 px pitch: i % 3 gives the column and i / 3 the row. Slot
        // 5, for example, lands at column 2, row 1, which is guiLeft+84 and guiTop+87. The ids
        // 30–38 are mapped back to the slot index in buttonEvent.
        for (int i = 0; i < 9; ++i) {
            GuiQuestItemSlotButton slot = new GuiQuestItemSlotButton(this, 30 + i,
                guiLeft + 20 + i % 3 * 32, guiTop + 55 + (i / 3) * 32,
                QuestCraft.previewStack(craft.outputs[i], craft.required[i]),
                Component.translatable("symebex.quest.craft.recipe.empty_slot", i + 1));
            slot.setSelected(i == selectedCraftSlot);
            addButton(slot);
            craftSlotButtons.add(slot);
        }
        boolean hasRecipe = craft.configured(selectedCraftSlot);
        // Text field 0 holds the required count of the selected slot, limited to 1..1,000,000 with
        // a default of 1. It is disabled while the slot has no recipe, and a recipe pick or clear
        // toggles it without a rebuild.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 20, guiTop + 245, 112, 20,
            Integer.toString(craft.required[selectedCraftSlot])));
        getTextField(0).numbersOnly = true;
        getTextField(0).setMinMaxDefault(1, 1_000_000, 1);
        getTextField(0).enabled = hasRecipe;
        // Places six icons per row at a 32 px pitch, with rows 28 px apart; station index 7 sits
        // at column 1 of row 1. Ids 200+i are turned back into CraftStation.values()[id-200].
        for (int i = 0; i < CraftStation.values().length; ++i) {
            CraftStation station = CraftStation.values()[i];
            StationIconButton icon = new StationIconButton(this, 200 + i,
                guiLeft + 168 + i % 6 * 32, guiTop + 38 + i / 6 * 28, station);
            icon.setSelected(station == selectedStation);
            addButton(icon);
            stationIconButtons.add(icon);
        }
        // The search field uses id 90, the same id as on the target layouts. Each change resets
        // the list to the top before filtering, so the old offset cannot point past a shorter
        // result.
        NativeSearchField searchField = new NativeSearchField(
            90, this, guiLeft + 168, guiTop + 96, 246, recipeSearch);
        searchField.setMaxLength(128);
        searchField.setHint(Component.translatable("symebex.quest.craft.recipe.search"));
        searchField.setResponder(value -> {
            recipeSearch = value;
            recipeScrollOffset = 0;
            refreshRecipeList();
        });
        addTextField(searchField);
        // Creates six row buttons with ids 300–305, starting at guiTop+126 and 27 px apart. They
        // fill the 126–288 band that the scrollbar and wheel handlers test, and they stay hidden
        // until refreshRecipeList assigns recipes to them.
        for (int i = 0; i < 6; ++i) {
            RecipeRowButton row = new RecipeRowButton(
                this, 300 + i, guiLeft + 168, guiTop + 126 + i * 27, 246, 24);
            row.visible = false;
            addButton(row);
            recipeRowButtons.add(row);
        }
        addButton(new GuiButtonNop(this, 20, guiLeft + 20, guiTop + 274, 112, 20,
            "symebex.quest.craft.recipe.clear"));
        addButton(new GuiButtonNop(this, 21, guiLeft + imageWidth - 86,
            guiTop + imageHeight - 28, 74, 20, "gui.done"));
        // Runs once every widget exists, so the rows and station icons match the current station
        // and search text straight away.
        refreshRecipeList();
    }

    /**
     * The area-kill variant puts coordinate fields (ids 10–15) above the rows and moves the rows
     * down to 148. The plain kill layout starts the rows at 82.
     */
    private void setupTargets() {
        if (quest.type == 4) {
            QuestAreaKill area = (QuestAreaKill) quest.questInterface;
            addCoordinateFields(new int[]{area.x1, area.y1, area.z1, area.x2, area.y2, area.z2}, 6, 10, 42, 34);
        }
        // Only the first three entries, in the map's own iteration order, get rows. Any further
        // entries stay in the map and are kept by saveTargets.
        Map<String, Integer> targets = targetMap();
        visibleTargetKeys.clear();
        int rowTop = quest.type == 4 ? 148 : 82;
        int rowCount = 0;
        for (Map.Entry<String, Integer> entry : targets.entrySet()) {
            if (rowCount == 3) {
                break;
            }
            addTargetRow(rowCount, entry.getKey(), entry.getValue(), rowTop);
            visibleTargetKeys.add(entry.getKey());
            rowCount++;
        }
        // Pads the panel to three rows with an empty name and an amount of 1, so field ids 0–5
        // always exist for saveTargets and scrollClicked.
        while (rowCount < 3) {
            addTargetRow(rowCount++, "", 1, rowTop);
        }
        // Candidates are gathered once here and reflect the entities near the player at the moment
        // init runs.
        candidates = getCandidates();
        NativeSearchField searchField = new NativeSearchField(
            90, this, guiLeft + imageWidth - 202, guiTop + 42, 188, targetSearch);
        searchField.setMaxLength(128);
        searchField.setHint(Component.translatable("symebex.quest.targets.search"));
        searchField.setResponder(value -> {
            targetSearch = value;
            refreshCandidateList();
        });
        addTextField(searchField);
        // The list sits under the search field; it is 116 px tall on the area layout and 100 px
        // otherwise, and its own search is turned off in favour of field 90.
        candidatesScroll = new GuiCustomScrollNop(this, 0);
        candidatesScroll.disabledSearch();
        candidatesScroll.setSize(188, quest.type == 4 ? 116 : 100);
        candidatesScroll.guiLeft = guiLeft + imageWidth - 202;
        candidatesScroll.guiTop = guiTop + 66;
        addScroll(candidatesScroll);
        refreshCandidateList();
        addButton(new GuiButtonNop(this, 21, guiLeft + imageWidth - 86, guiTop + imageHeight - 28, 74, 20, "gui.done"));
    }

    private void setupManual() {
        Map<String, Integer> targets = targetMap();
        visibleTargetKeys.clear();
        int rowCount = 0;
        for (Map.Entry<String, Integer> entry : targets.entrySet()) {
            if (rowCount == 3) {
                break;
            }
            addTargetRow(rowCount, entry.getKey(), entry.getValue(), 82);
            visibleTargetKeys.add(entry.getKey());
            rowCount++;
        }
        while (rowCount < 3) {
            addTargetRow(rowCount++, "", 1, 82);
        }
        addButton(new GuiButtonNop(this, 21, guiLeft + imageWidth - 86, guiTop + imageHeight - 28, 74, 20, "gui.done"));
    }

    /**
     * The name field gets the row index as its id and the amount field gets row+3. On the kill and
     * area types the amount column moves with the panel width: for 560 wide, countX is 286 and the
     * name field is 244 wide. Manual rows use a fixed 236 and 212.
     */
    private void addTargetRow(int row, String name, int amount, int rowTop) {
        int y = guiTop + rowTop + row * 25;
        int countX = quest.type == 2 || quest.type == 4
            ? imageWidth - 274 : 236;
        int nameWidth = quest.type == 2 || quest.type == 4
            ? countX - 42 : 212;
        addTextField(new GuiTextFieldNop(row, this, guiLeft + 18, y, nameWidth, 20, name));
        addTextField(new GuiTextFieldNop(row + 3, this, guiLeft + countX, y, 54, 20,
            Integer.toString(amount)));
        getTextField(row + 3).numbersOnly = true;
        getTextField(row + 3).setMinMaxDefault(1, Integer.MAX_VALUE, 1);
    }

    /**
     * Manual quests keep their rows in manuals, and every other target layout reads the targets
     * map of the kill quest object.
     */
    private Map<String, Integer> targetMap() {
        return quest.type == 5
            ? ((QuestManual) quest.questInterface).manuals : ((QuestKill) quest.questInterface).targets;
    }

    /**
     * Lists the player first, under the value "Player", and then living entities near the player.
     * The 128-block box is trimmed to a sphere by the squared-distance check (128² = 16384). NPCs
     * appear once per distinct non-blank name and use a preview built from their spawn data. Other
     * entities appear once per entity-type id, which serves as both label and value, and their
     * preview is the live entity. The result is empty when there is no player or level.
     */
    private List<Candidate> getCandidates() {
        ArrayList<Candidate> result = new ArrayList<>();
        LocalPlayer player = Minecraft.getInstance().player;
        ClientLevel level = Minecraft.getInstance().level;
        if (player == null || level == null) {
            return result;
        }
        result.add(new Candidate(I18n.get("symebex.quest.target.player"), "Player", player));
        AABB nearby = player.getBoundingBox().inflate(128.0D);
        HashSet<String> entityTypes = new HashSet<>();
        HashSet<String> npcNames = new HashSet<>();
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, nearby)) {
            if (entity == player || !entity.isAlive() || entity.distanceToSqr(player) > 16384.0D) {
                continue;
            }
            if (entity instanceof EntityNPCInterface npc) {
                String name = npc.getName().getString();
                if (!name.isBlank() && npcNames.add(name)) {
                    // The preview-type key is added to a copy, so the tag returned by
                    // writeSpawnData is not changed.
                    CompoundTag snapshot = npc.writeSpawnData().copy();
                    snapshot.putString("SymeBexPreviewType",
                        BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
                    result.add(new Candidate(I18n.get("symebex.quest.target.npc", name), name,
                        PlayerTextPreview.npc(snapshot)));
                }
                continue;
            }
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (key != null && entityTypes.add(key.toString())) {
                result.add(new Candidate(key.toString(), key.toString(), entity));
            }
        }
        return result;
    }

    /**
     * Returns early on layouts without the candidate list. The filter matches label or value
     * case-insensitively, lowercasing with Locale.ROOT. Percent signs are doubled only in the
     * displayed strings, while visibleCandidates keeps the raw entries, so a selected index still
     * maps to the right candidate.
     */
    private void refreshCandidateList() {
        if (candidatesScroll == null) {
            return;
        }
        String query = targetSearch.trim().toLowerCase(java.util.Locale.ROOT);
        visibleCandidates.clear();
        for (Candidate candidate : candidates) {
            if (query.isEmpty()
                || candidate.label().toLowerCase(java.util.Locale.ROOT).contains(query)
                || candidate.value().toLowerCase(java.util.Locale.ROOT).contains(query)) {
                visibleCandidates.add(candidate);
            }
        }
        candidatesScroll.setUnsortedList(visibleCandidates.stream()
            .map(candidate -> candidate.label().replace("%", "%%"))
            .toList());
    }

    /**
     * Rebuilds the target map from the three rows. Example: suppose the rows show Cow, Pig and
     * Sheep, Zombie is a fourth key, and Pig is renamed to Wolf. The shown keys are removed,
     * leaving Zombie, and then Cow, Wolf and Sheep are put back. Blank names are dropped and
     * amounts below 1 become 1. If two rows share a name, the later row's amount wins. The result
     * is a TreeMap, sorted by name.
     */
    private void saveTargets() {
        TreeMap<String, Integer> updated = new TreeMap<>(targetMap());
        updated.keySet().removeAll(visibleTargetKeys);
        visibleTargetKeys.clear();
        for (int i = 0; i < 3; ++i) {
            String name = getTextField(i).getValue().trim();
            int amount = Math.max(1, getTextField(i + 3).getInteger());
            if (!name.isEmpty()) {
                updated.put(name, amount);
                visibleTargetKeys.add(name);
            }
        }
        // The area-kill quest also gets refreshTargets after its map is replaced.
        if (quest.type == 5) {
            ((QuestManual) quest.questInterface).manuals = updated;
        } else if (quest.type == 4) {
            QuestAreaKill area = (QuestAreaKill) quest.questInterface;
            area.targets = updated;
            area.refreshTargets();
        } else {
            ((QuestKill) quest.questInterface).targets = updated;
        }
    }

    /**
     * Of the eight values, only the six coordinates become fields, with ids 0–5. The percent is
     * shown by slider 6, and view distance has its own field 7, limited to 1..128 with a default
     * of 16.
     */
    private void setupExplore(QuestExplore explore) {
        int[] values = {explore.x1, explore.y1, explore.z1, explore.x2, explore.y2, explore.z2,
            explore.requiredPercent, explore.viewDistance};
        addCoordinateFields(values, 6, 0, 42, 34);
        // Maps 1..80 percent onto the slider's 0..1 range as (p-1)/79; 40% becomes 39/79, about
        // 0.49. mouseDragged applies the inverse.
        GuiSliderNop percent = new GuiSliderNop(this, 6, guiLeft + 22, guiTop + 142, 190, 20,
            (explore.requiredPercent - 1) / 79.0F);
        percent.setString(explore.requiredPercent + "%");
        addSlider(percent);
        addTextField(new GuiTextFieldNop(
            7, this, guiLeft + 278, guiTop + 142, 68, 20, Integer.toString(explore.viewDistance)));
        getTextField(7).numbersOnly = true;
        getTextField(7).setMinMaxDefault(1, 128, 16);
        // Field 8 edits the progress text, capped at 64 characters, and is written back through
        // setProgressText in unFocused.
        addTextField(new GuiTextFieldNop(8, this, guiLeft + 22, guiTop + 188,
            imageWidth - 44, 20, explore.getProgressText()));
        getTextField(8).setMaxLength(64);
        addButton(new GuiButtonNop(this, 22, guiLeft + 22, guiTop + 228, 250, 20, explore.coverageModeKey()));
        addButton(new GuiButtonNop(this, 23, guiLeft + 280, guiTop + 228, 78, 20,
            "symebex.quest.explore.coverage.help"));
        // Done sits at guiTop+292, which matches imageHeight-28 for the 320-high explore panel.
        addButton(new GuiButtonNop(this, 21, guiLeft + imageWidth - 86, guiTop + 292, 74, 20, "gui.done"));
    }

    /**
     * The three location names use field ids 0–2, spaced 34 px apart, and are copied back one at a
     * time in unFocused.
     */
    private void setupLocation(QuestLocation location) {
        String[] values = {location.location, location.location2, location.location3};
        for (int i = 0; i < values.length; ++i) {
            addTextField(new GuiTextFieldNop(
                i, this, guiLeft + 18, guiTop + 68 + i * 34, imageWidth - 36, 20, values[i]));
        }
        addButton(new GuiButtonNop(this, 21, guiLeft + imageWidth - 86, guiTop + 184, 74, 20, "gui.done"));
    }

    /**
     * Both callers pass a count of 6, giving a 3x2 grid. The column step is 82 px on the compact
     * area layout and 108 px on explore. Each field sits 26 px right of the label drawn by
     * drawCoordinateLabels. Area index 4 (Y2), for example, is column 1, row 1, so its field is at
     * guiLeft+22+82+26 and guiTop+42+34. Every field is filtered by
     * QuestExplore.coordinateInputAllowed.
     */
    private void addCoordinateFields(int[] values, int count, int firstId, int top, int rowGap) {
        boolean compact = quest.type == 4;
        int step = compact ? 82 : 108;
        for (int i = 0; i < count; ++i) {
            int col = i < 6 ? i % 3 : i - 6;
            int row = i < 6 ? i / 3 : 2;
            int x = guiLeft + (i < 6 ? 22 + col * step : 22 + col * 158);
            int y = guiTop + top + row * rowGap;
            int id = firstId + i;
            addTextField(new GuiTextFieldNop(
                id, this, x + (i < 6 ? 26 : 36), y, compact ? 50 : 72, 20, Integer.toString(values[i])));
            getTextField(id).setFilter(QuestExplore::coordinateInputAllowed);
        }
    }

    /**
     * Commits a field's value to the quest when the field loses focus, choosing the target by
     * quest type and field id. Numbers are clamped again here (required to 1..1,000,000, view
     * distance to 1..128), and non-integer text leaves the stored value unchanged. Any edit in
     * target rows 0–5 rewrites the whole map through saveTargets. Area coordinates arrive as ids
     * 10–15 and are shifted to 0–5 before setCoordinate.
     */
    @Override
    public void unFocused(GuiTextFieldNop field) {
        int id = field.id;
        if (quest.type == 6 && id == 0) {
            QuestCraft craft = (QuestCraft) quest.questInterface;
            if (field.isInteger()) {
                craft.required[selectedCraftSlot] = Math.max(1, Math.min(1_000_000, field.getInteger()));
            }
        } else if (quest.type == 3 && id >= 0 && id < 3) {
            QuestLocation location = (QuestLocation) quest.questInterface;
            if (id == 0) {
                location.location = field.getValue();
            } else if (id == 1) {
                location.location2 = field.getValue();
            } else {
                location.location3 = field.getValue();
            }
        } else if ((quest.type == 2 || quest.type == 4
            || quest.type == 5) && id >= 0 && id < 6) {
            saveTargets();
        } else if ((quest.type == 2 || quest.type == 4) && id == 90) {
            targetSearch = field.getValue();
        } else if (quest.type == 7 && id == 7 && field.isInteger()) {
            ((QuestExplore) quest.questInterface).viewDistance = Math.max(1, Math.min(128, field.getInteger()));
        } else if (quest.type == 7 && id == 8) {
            ((QuestExplore) quest.questInterface).setProgressText(field.getValue());
        } else if (field.isInteger()
            && ((quest.type == 4 && id >= 10 && id < 16)
            || (quest.type == 7 && id >= 0 && id < 6))) {
            int value = field.getInteger();
            if (quest.type == 4) {
                setCoordinate((QuestAreaKill) quest.questInterface, id - 10, value);
            } else {
                setExplore((QuestExplore) quest.questInterface, id, value);
            }
        }
    }

    /**
     * Sets one bound selected by index 0–5 in X1, Y1, Z1, X2, Y2, Z2 order; any other index does
     * nothing.
     */
    private static void setCoordinate(QuestAreaKill q, int id, int value) {
        switch (id) {
            case 0 -> q.x1 = value;
            case 1 -> q.y1 = value;
            case 2 -> q.z1 = value;
            case 3 -> q.x2 = value;
            case 4 -> q.y2 = value;
            case 5 -> q.z2 = value;
            default -> {}
        }
    }

    /**
     * Uses the same 0–5 bound order as setCoordinate, with 6 for the required percent and 7 for
     * the view distance; any other index does nothing.
     */
    private static void setExplore(QuestExplore q, int id, int value) {
        switch (id) {
            case 0 -> q.x1 = value;
            case 1 -> q.y1 = value;
            case 2 -> q.z1 = value;
            case 3 -> q.x2 = value;
            case 4 -> q.y2 = value;
            case 5 -> q.z2 = value;
            case 6 -> q.requiredPercent = value;
            case 7 -> q.viewDistance = value;
            default -> {}
        }
    }

    /**
     * Only acts on craft quests. It first swaps selectedRecipe for the catalog entry matching the
     * slot's stored station and id, which gives the placeholder its inputs once the catalog has
     * loaded. That lookup uses the slot's station, while the list below uses selectedStation, and
     * the two differ after a station icon is clicked. The list then keeps the recipes whose name,
     * id or output name contains the query, ignoring case.
     */
    private void refreshRecipeList() {
        if (quest.type != 6 || selectedStation == null) {
            return;
        }
        QuestCraft craft = (QuestCraft) quest.questInterface;
        if (craft.configured(selectedCraftSlot)) {
            for (QuestCraftRecipe recipe : QuestCraftRecipeCatalog.recipes(craft.stations[selectedCraftSlot])) {
                if (recipe.id().equals(craft.recipeIds[selectedCraftSlot])) {
                    selectedRecipe = recipe;
                    break;
                }
            }
        }
        String query = recipeSearch.trim().toLowerCase(Locale.ROOT);
        visibleRecipes.clear();
        for (QuestCraftRecipe recipe : QuestCraftRecipeCatalog.recipes(selectedStation.key)) {
            if (query.isEmpty()
                    || recipe.name().toLowerCase(Locale.ROOT).contains(query)
                    || recipe.id().toLowerCase(Locale.ROOT).contains(query)
                    || recipe.output().getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                visibleRecipes.add(recipe);
            }
        }
        // Clamps the offset to the last full page. With 10 recipes the maximum is 4, so an offset
        // of 7 becomes 4; with 6 or fewer recipes it becomes 0.
        recipeScrollOffset = Math.max(0, Math.min(recipeScrollOffset, Math.max(0, visibleRecipes.size() - 6)));
        for (int i = 0; i < recipeRowButtons.size(); i++) {
            int index = recipeScrollOffset + i;
            RecipeRowButton row = recipeRowButtons.get(i);
            // Rows past the end of the list are hidden and get a null recipe. A row is highlighted
            // when both its station and id equal those of selectedRecipe.
            row.visible = index < visibleRecipes.size();
            QuestCraftRecipe recipe = row.visible ? visibleRecipes.get(index) : null;
            boolean selected = recipe != null && selectedRecipe != null
                    && selectedRecipe.station().equals(recipe.station())
                    && selectedRecipe.id().equals(recipe.id());
            row.setRecipe(recipe, selected);
        }
        updateStationIcons();
    }

    /**
     * Refreshes the slot icons and the highlight after a recipe is set or cleared, without a full
     * init rebuild.
     */
    private void updateCraftSlotButtons() {
        QuestCraft craft = (QuestCraft) quest.questInterface;
        for (int i = 0; i < craftSlotButtons.size(); i++) {
            craftSlotButtons.get(i).setItem(QuestCraft.previewStack(craft.outputs[i], craft.required[i]));
            craftSlotButtons.get(i).setSelected(i == selectedCraftSlot);
        }
    }

    private void updateStationIcons() {
        for (StationIconButton button : stationIconButtons) {
            button.setSelected(button.station == selectedStation);
        }
    }

    /**
     * Static entry point that refreshes the open panel's recipe list. It does nothing unless the
     * current screen's sub-GUI is this panel showing a craft quest.
     */
    public static void refreshCraftRecipes() {
        if (Minecraft.getInstance().screen instanceof IGuiInterface parent
                && parent.getSubGui() instanceof SubGuiQuestSettings settings
                && settings.quest.type == 6) {
            settings.refreshRecipeList();
        }
    }

    /**
     * A 24x24 button with a blank label that draws its own frame and the station's item icon, and
     * shows the station name as a tooltip on hover.
     */
    private static final class StationIconButton extends GuiButtonNop {
        private final CraftStation station;
        private final ItemStack icon;
        private boolean selected;

        StationIconButton(SubGuiQuestSettings gui, int id, int x, int y, CraftStation station) {
            super(gui, id, x, y, 24, 24, " ");
            this.station = station;
            icon = new ItemStack(stationIcon(station));
        }

        void setSelected(boolean value) {
            selected = value;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible) {
                return;
            }
            int x = getX();
            int y = getY();
            Font font = Minecraft.getInstance().font;
            // A selected icon gets a darker border and the lightest fill. Unselected icons only
            // lighten when hovered or focused.
            graphics.fill(x, y, x + 24, y + 24, selected ? 0xFF555555 : 0xFF777777);
            graphics.fill(x + 1, y + 1, x + 23, y + 23,
                selected ? 0xFFEEEEEE : isHoveredOrFocused() ? 0xFFD8D8D8 : 0xFFC0C0C0);
            graphics.renderItem(icon, x + 4, y + 4);
            if (selected) {
                graphics.renderOutline(x - 1, y - 1, 26, 26, 0xFFF4F0DC);
            }
            if (isHovered()) {
                graphics.renderTooltip(font, Component.translatable(station.translationKey), mouseX, mouseY);
            }
        }

        /**
         * The switch expression has no default, so it compiles only while every CraftStation
         * constant is listed. Adding a station therefore means adding an icon here.
         */
        private static Item stationIcon(CraftStation station) {
            return switch (station) {
                case WORKBENCH -> Items.CRAFTING_TABLE;
                case CARPENTRY -> Items.OAK_PLANKS;
                case ANVIL -> Items.ANVIL;
                case SMITHING -> Items.SMITHING_TABLE;
                case FURNACE -> Items.FURNACE;
                case BLAST_FURNACE -> Items.BLAST_FURNACE;
                case SMOKER -> Items.SMOKER;
                case GRINDSTONE -> Items.GRINDSTONE;
                case BREWING -> Items.BREWING_STAND;
                case CAMPFIRE -> Items.CAMPFIRE;
                case DROP -> Items.DROPPER;
            };
        }
    }

    /**
     * A list row that draws the recipe's output item with its stack decorations, the name cut to
     * width-54 px, and a "×count" at the right edge. Nothing is drawn while the row is hidden or
     * has no recipe.
     */
    private static final class RecipeRowButton extends GuiButtonNop {
        private QuestCraftRecipe recipe;
        private boolean selected;

        RecipeRowButton(SubGuiQuestSettings gui, int id, int x, int y, int width, int height) {
            super(gui, id, x, y, width, height, " ");
        }

        void setRecipe(QuestCraftRecipe recipe, boolean selected) {
            this.recipe = recipe;
            this.selected = selected;
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!visible || recipe == null) {
                return;
            }
            int x = getX();
            int y = getY();
            graphics.fill(x, y, x + width, y + height, selected ? 0xFF555555 : 0xFF777777);
            graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1,
                    isHoveredOrFocused() ? 0xFFD8D8D8 : 0xFFC0C0C0);
            ItemStack output = recipe.output();
            graphics.renderItem(output, x + 4, y + 4);
            graphics.renderItemDecorations(Minecraft.getInstance().font, output, x + 4, y + 4);
            String name = Minecraft.getInstance().font.plainSubstrByWidth(recipe.name(), width - 54);
            graphics.drawString(Minecraft.getInstance().font, name,
                    x + 26, y + 8, 0xFF202020, false);
            graphics.drawString(Minecraft.getInstance().font, "×" + output.getCount(),
                    x + width - 26, y + 8, 0xFF404040, false);
            if (isHovered()) {
                graphics.renderTooltip(Minecraft.getInstance().font,
                        Component.literal(recipe.name()).withStyle(ChatFormatting.YELLOW), mouseX, mouseY);
                graphics.renderOutline(x, y, width, height, 0xFFF4F0DC);
            }
        }
    }

    /**
     * Drops text focus before handling the button. A slot click (30–38) reloads the station and
     * the placeholder recipe and then reruns init, so field 0 and the slot highlights are rebuilt
     * for the new slot. A station click only changes the filter and leaves selectedRecipe as it
     * was.
     */
    @Override
    public void buttonEvent(GuiButtonNop button) {
        GuiTextFieldNop.unfocus();
        if (quest.type == 6 && button.id >= 30 && button.id < 39) {
            selectedCraftSlot = button.id - 30;
            QuestCraft craft = (QuestCraft) quest.questInterface;
            if (craft.configured(selectedCraftSlot)) {
                selectedStation = CraftStation.byKey(craft.stations[selectedCraftSlot]);
                selectedRecipe = new QuestCraftRecipe(craft.stations[selectedCraftSlot], craft.recipeIds[selectedCraftSlot],
                    craft.recipeName(selectedCraftSlot), craft.outputs[selectedCraftSlot], List.of());
            } else {
                selectedRecipe = null;
            }
            recipeScrollOffset = 0;
            init();
        } else if (quest.type == 6 && button.id >= 200 && button.id < 200 + CraftStation.values().length) {
            selectedStation = CraftStation.values()[button.id - 200];
            recipeScrollOffset = 0;
            refreshRecipeList();
        } else if (quest.type == 6 && button.id >= 300 && button.id < 306) {
            // Turns the row back into a list index; with an offset of 4, button 302 selects
            // visibleRecipes[6]. Picking a recipe writes it into the current slot and enables the
            // required-count field.
            int index = recipeScrollOffset + button.id - 300;
            if (index < visibleRecipes.size()) {
                selectedRecipe = visibleRecipes.get(index);
                ((QuestCraft) quest.questInterface).setRecipe(selectedCraftSlot,
                        selectedRecipe.station(), selectedRecipe.id(),
                        selectedRecipe.name(), selectedRecipe.output());
                getTextField(0).enabled = true;
                updateCraftSlotButtons();
                refreshRecipeList();
            }
        } else if (quest.type == 6 && button.id == 20) {
            ((QuestCraft) quest.questInterface).clearRecipe(selectedCraftSlot);
            selectedRecipe = null;
            getTextField(0).enabled = false;
            updateCraftSlotButtons();
            refreshRecipeList();
        } else if (quest.type == 7 && button.id == 22) {
            GuiTextFieldNop.unfocus();
            QuestExplore explore = (QuestExplore) quest.questInterface;
            explore.horizontalCoverage = !explore.horizontalCoverage;
            button.setDisplayText(explore.coverageModeKey());
        } else if (quest.type == 7 && button.id == 23) {
            GuiTextFieldNop.unfocus();
            setSubGui(new SubGuiQuestExploreCoverageHelp());
        } else if (button.id == 21) {
            if (quest.type == 7) {
                GuiTextFieldNop.unfocus();
            }
            if (quest.type == 2 || quest.type == 4
                || quest.type == 5) {
                saveTargets();
            }
            if (quest.type == 4) {
                ((QuestAreaKill) quest.questInterface).normalize();
            } else if (quest.type == 7) {
                ((QuestExplore) quest.questInterface).normalize();
            }
            close();
        }
    }

    @Override
    public void mouseDragged(GuiSliderNop slider) {
        // Inverse of the mapping in setupExplore: 1 + round(v*79), kept within 1..80. A slider
        // value of 0.5 gives 1 + round(39.5) = 41%.
        int percent = Math.max(1, Math.min(80, 1 + Math.round(slider.sliderValue * 79.0F)));
        ((QuestExplore) quest.questInterface).requiredPercent = percent;
        slider.setString(percent + "%");
    }

    @Override
    public void mousePressed(GuiSliderNop slider) {
    }

    @Override
    public void mouseReleased(GuiSliderNop slider) {
    }

    /**
     * While a sub-GUI is open it receives the click alone. Otherwise the base class handles
     * widgets first, and then the coordinates are converted with panelX and panelY before they are
     * compared against bounds built from guiLeft and guiTop. A left click in the strip from x 416
     * to 421 and y 126 to 287 starts a scrollbar drag.
     */
    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (hasSubGui()) {
            return super.mouseClicked(x, y, button);
        }
        boolean handled = super.mouseClicked(x, y, button);
        x = panelX(x);
        y = panelY(y);
        if (quest.type == 6 && button == 0
                && x >= guiLeft + 416 && x < guiLeft + 422
                && y >= guiTop + 126 && y < guiTop + 288) {
            draggingRecipeScrollbar = true;
            updateRecipeScrollFromMouse(y);
            return true;
        }
        // After the base click has moved focus, this remembers which target name field (id 0–2) is
        // active, so scrollClicked can fill that row.
        if ((quest.type == 2 || quest.type == 4
            || quest.type == 5) && GuiTextFieldNop.isAnyActive()
            && GuiTextFieldNop.getActive().id >= 0 && GuiTextFieldNop.getActive().id < 3) {
            selectedTargetField = GuiTextFieldNop.getActive();
            selectedTargetRow = selectedTargetField.id;
        }
        return handled;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (hasSubGui()) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        if (quest.type == 6 && draggingRecipeScrollbar) {
            updateRecipeScrollFromMouse(panelY(mouseY));
            return true;
        }
        // Forwards drags to a focused search field (id 90) in panel coordinates.
        if (getTextField(90) instanceof NativeSearchField search && search.isFocused()) {
            return search.mouseDragged(panelX(mouseX), panelY(mouseY), button, dragX, dragY);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        draggingRecipeScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Moves the list so the thumb is centred under the pointer. Example: 18 recipes give a maximum
     * offset of 12 and a thumb of 162*6/18 = 54 px. A pointer 81 px below the track top gives
     * (81-27)/(162-54) = 0.5, so the offset becomes 6. With 6 or fewer recipes it does nothing.
     */
    private void updateRecipeScrollFromMouse(double mouseY) {
        int maxOffset = Math.max(0, visibleRecipes.size() - 6);
        if (maxOffset == 0) {
            return;
        }
        int thumbHeight = Math.max(24, 162 * 6 / visibleRecipes.size());
        double fraction = Math.max(0.0D, Math.min(1.0D,
                (mouseY - guiTop - 126.0D - thumbHeight / 2.0D) / (162.0D - thumbHeight)));
        recipeScrollOffset = (int) Math.round(fraction * maxOffset);
        refreshRecipeList();
    }

    /**
     * Uses the vertical delta, or the horizontal one when vertical is zero. Over the list area, a
     * positive delta moves up one row and a negative one moves down one row, within 0..size-6.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        double delta = vertical != 0.0D ? vertical : horizontal;
        if (!hasSubGui() && quest.type == 6
                && panelX(mouseX) >= guiLeft + 168 && panelX(mouseX) < guiLeft + 422
                && panelY(mouseY) >= guiTop + 126 && panelY(mouseY) < guiTop + 288
                && !visibleRecipes.isEmpty()) {
            recipeScrollOffset = Math.max(0, Math.min(
                    Math.max(0, visibleRecipes.size() - 6), recipeScrollOffset - (delta > 0.0D ? 1 : -1)));
            refreshRecipeList();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * Works out which target row receives the picked candidate. It starts from the focused field,
     * or else the remembered row; if that row is blank, the first blank row is used. Example: with
     * rows "Cow", "" and "", and focus on row 2, the candidate goes to row 1. The map is saved at
     * once and the preview switches to the candidate.
     */
    @Override
    public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        if (scroll == candidatesScroll && index >= 0 && index < visibleCandidates.size()) {
            Candidate candidate = visibleCandidates.get(index);
            int row = selectedTargetField != null ? selectedTargetField.id : selectedTargetRow;
            if (getTextField(row).getValue().isBlank()) {
                for (int i = 0; i < 3; ++i) {
                    if (getTextField(i).getValue().isBlank()) {
                        row = i;
                        break;
                    }
                }
            }
            selectedTargetRow = row;
            selectedTargetField = getTextField(row);
            selectedTargetField.setValue(candidate.value());
            saveTargets();
            nearbyPreview = candidate.preview();
        }
    }

    /**
     * A double click behaves exactly like a single click.
     */
    @Override
    public void scrollDoubleClicked(String selected, GuiCustomScrollNop scroll) {
        scrollClicked(0.0D, 0.0D, 0, scroll);
    }

    /**
     * Centres the recipe inside the 166-wide preview box. Example: a 3x3 grid gives content
     * 66+6+14+6+36 = 128 px wide, so startX is guiLeft+428+19 and startY is guiTop+126+(132-66)/2.
     * Brewing draws input slot 1 on top and slots 3 onward as bottles below, with the middle
     * bottle 7 px lower and three outputs. Smelting stacks inputs 30 px apart, so slot 1 is the
     * fuel. Any other station uses a columns×rows grid.
     */
    private void drawRecipePreview(GuiGraphics graphics, QuestCraftRecipe recipe, int mouseX, int mouseY) {
        final int cell = 22;
        boolean brewing = recipe.station().equals("brewing");
        boolean smelting = recipe.station().equals("furnace")
                || recipe.station().equals("blast_furnace")
                || recipe.station().equals("smoker");
        int columns = recipe.columns();
        int rows = recipe.rows();
        int gridWidth = columns * cell;
        int gridHeight = brewing ? cell * 2 + 14 : smelting ? cell * 2 + 8 : rows * cell;
        int outputCount = brewing ? 3 : 1;
        int outputWidth = outputCount == 3 ? outputCount * cell : 36;
        int arrowWidth = 14;
        int gap = 6;
        int contentWidth = gridWidth + gap + arrowWidth + gap + outputWidth;
        int startX = guiLeft + 428 + Math.max(3, (166 - contentWidth) / 2);
        int previewHeight = Math.max(gridHeight, outputCount == 3 ? gridHeight : 36);
        int startY = guiTop + 126 + (132 - previewHeight) / 2;
        for (int i = 0; i < columns * rows; i++) {
            int x;
            int y;
            if (brewing) {
                if (i == 1) {
                    x = startX + cell;
                    y = startY;
                } else if (i >= 3) {
                    int bottle = i - 3;
                    x = startX + bottle * cell;
                    y = startY + cell + 7 + (bottle == 1 ? 7 : 0);
                } else {
                    // In the brewing layout, input slots 0 and 2 are not drawn.
                    continue;
                }
            } else if (smelting) {
                x = startX;
                y = startY + i * (cell + 8);
            } else {
                x = startX + i % columns * cell;
                y = startY + i / columns * cell;
            }
            graphics.fill(x, y, x + cell, y + cell, 0xFF252A2D);
            graphics.fill(x + 1, y + 1, x + cell - 1, y + cell - 1, 0xFF8B8B8B);
            ItemStack input = recipe.inputAt(i);
            if (!input.isEmpty()) {
                // Scales the item 1.25x around the centre of its cell, then restores the pose so
                // later drawing is not scaled.
                graphics.pose().pushPose();
                graphics.pose().translate(x + cell * 0.5F, y + cell * 0.5F, 0.0F);
                graphics.pose().scale(1.25F, 1.25F, 1.0F);
                graphics.renderItem(input, -8, -8);
                graphics.renderItemDecorations(font, input, -8, -8);
                graphics.pose().popPose();
                if (mouseX >= x && mouseX < x + cell && mouseY >= y && mouseY < y + cell) {
                    graphics.renderTooltip(font, input, mouseX, mouseY);
                }
            }
        }
        int arrowX = startX + gridWidth + gap;
        graphics.drawString(font, "→", arrowX + 2, startY + previewHeight / 2 - 4, 0xFFFFE79A, false);
        int outputX = arrowX + arrowWidth + gap;
        for (int i = 0; i < outputCount; i++) {
            int size = outputCount == 3 ? cell : 36;
            int x = outputX + i * cell;
            int y = outputCount == 3 ? startY + cell + 7 + (i == 1 ? 7 : 0)
                    : startY + (previewHeight - size) / 2;
            graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0xFFD7C47A);
            graphics.fill(x, y, x + size, y + size, 0xFF555555);
            graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF8B8B8B);
            // The output is previewed with the slot's required count instead of the recipe's own
            // output count.
            ItemStack output = QuestCraft.previewStack(recipe.previewOutputAt(i),
                    ((QuestCraft) quest.questInterface).required[selectedCraftSlot]);
            if (!output.isEmpty()) {
                graphics.pose().pushPose();
                graphics.pose().translate(x + size * 0.5F, y + size * 0.5F, 0.0F);
                graphics.pose().scale(outputCount == 3 ? 1.25F : 1.4F, outputCount == 3 ? 1.25F : 1.4F, 1.0F);
                graphics.renderItem(output, -8, -8);
                graphics.renderItemDecorations(font, output, -8, -8);
                graphics.pose().popPose();
                if (mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size) {
                    graphics.renderTooltip(font, output, mouseX, mouseY);
                }
            }
        }
        // Smelting recipes add two fuel lines, so their details start higher at 250; renderPanel
        // also extends the background box to 300 for these stations.
        int detailsY = smelting ? 250 : 267;
        String name = font.plainSubstrByWidth(recipe.name(), 156);
        graphics.drawString(font, name, guiLeft + 433, guiTop + detailsY, 0xFFEEEEEE, false);
        graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.identity", recipe.id()),
                guiLeft + 433, guiTop + detailsY + 12, 0xFFC6C6C6, false);
        if (smelting) {
            ItemStack fuel = recipe.inputAt(1);
            String fuelText = fuel.isEmpty()
                    ? I18n.get(recipe.genericFuelAllowed()
                            ? "symebex.quest.craft.recipe.fuel.unspecified"
                            : "symebex.quest.craft.recipe.fuel.unavailable")
                    : I18n.get("symebex.quest.craft.recipe.fuel.specified",
                            fuel.getHoverName().getString());
            graphics.drawString(font, font.plainSubstrByWidth(fuelText, 156), guiLeft + 433,
                    guiTop + detailsY + 24, 0xFFE2D2A0, false);
            String genericFuelText = I18n.get(recipe.genericFuelAllowed()
                    ? "symebex.quest.craft.recipe.fuel.generic_allowed"
                    : "symebex.quest.craft.recipe.fuel.generic_disabled");
            graphics.drawString(font, font.plainSubstrByWidth(genericFuelText, 156),
                    guiLeft + 433, guiTop + detailsY + 36, 0xFFC6C6C6, false);
        }
    }

    /**
     * Draws the static labels and the live parts of the layout that init built for this quest
     * type. For craft it draws the preview box, or an unset message when no recipe is selected,
     * and a message when the filtered list is empty.
     */
    @Override
    protected void renderPanel(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderPanel(graphics, mouseX, mouseY, partialTick);
        if (quest.type == 6) {
            QuestCraft craft = (QuestCraft) quest.questInterface;
            graphics.drawString(font, I18n.get("symebex.quest.craft.title"),
                guiLeft + 12, guiTop + 10, 0x202020, false);
            graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.output"),
                guiLeft + 20, guiTop + 36, 0x555555, false);
            graphics.vLine(guiLeft + 152, guiTop + 31, guiTop + 298, 0xFFA0A0A0);
            graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.station"),
                guiLeft + 168, guiTop + 22, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.list"),
                    guiLeft + 168, guiTop + 115, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.preview"),
                    guiLeft + 428, guiTop + 115, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.craft.selected",
                    selectedCraftSlot + 1), guiLeft + 20, guiTop + 158, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.craft.recipe.required"),
                guiLeft + 20, guiTop + 222, 0x555555, false);
            graphics.drawWordWrap(font, Component.translatable("symebex.quest.craft.overview.help"),
                guiLeft + 20, guiTop + 182, 122, 0x686868);
            int previewBottom = selectedRecipe != null
                    && (selectedRecipe.station().equals("furnace")
                    || selectedRecipe.station().equals("blast_furnace")
                    || selectedRecipe.station().equals("smoker")) ? 300 : 288;
            graphics.fill(guiLeft + 428, guiTop + 126, guiLeft + 594, guiTop + previewBottom, 0xFF343B40);
            if (selectedRecipe == null) {
                graphics.drawString(font, I18n.get("symebex.quest.craft.unset"),
                    guiLeft + 438, guiTop + 145, 0xFFC6C6C6, false);
            } else {
                drawRecipePreview(graphics, selectedRecipe, mouseX, mouseY);
            }
            if (visibleRecipes.isEmpty()) {
                graphics.drawWordWrap(font, Component.translatable("symebex.quest.craft.recipe.empty"),
                        guiLeft + 170, guiTop + 145, 236, 0xFF686868);
            }
            // The thumb fills the whole track when nothing scrolls. Continuing the 18-recipe
            // example, a 54 px thumb at offset 6 sits (162-54)*6/12 = 54 px down the track.
            int maxOffset = Math.max(0, visibleRecipes.size() - 6);
            graphics.fill(guiLeft + 416, guiTop + 126, guiLeft + 420, guiTop + 288, 0xFF777777);
            int thumbHeight = maxOffset == 0 ? 162 : Math.max(24, 162 * 6 / visibleRecipes.size());
            int thumbY = guiTop + 126 + (maxOffset == 0 ? 0
                    : (162 - thumbHeight) * recipeScrollOffset / maxOffset);
            graphics.fill(guiLeft + 416, thumbY, guiLeft + 420, thumbY + thumbHeight, 0xFF303030);
        } else if (quest.type == 2 || quest.type == 4) {
            graphics.drawString(font, I18n.get(quest.type == 2
                    ? "symebex.quest.kill.title" : "symebex.quest.area.title"),
                guiLeft + 12, guiTop + 12, 0x202020, false);
            if (quest.type == 4) {
                graphics.drawString(font, I18n.get("symebex.quest.area.bounds"),
                    guiLeft + 22, guiTop + 24, 0x555555, false);
                drawCoordinateLabels(graphics, 42, 34);
                graphics.drawString(font, I18n.get("symebex.quest.area.targets"),
                    guiLeft + 18, guiTop + 112, 0x555555, false);
                graphics.drawString(font, I18n.get("symebex.quest.targets.name"),
                    guiLeft + 18, guiTop + 128, 0x555555, false);
                graphics.drawString(font, I18n.get("symebex.quest.targets.amount"),
                    guiLeft + imageWidth - 274, guiTop + 128, 0x555555, false);
            } else {
                graphics.drawWordWrap(font, Component.translatable("symebex.quest.kill.help"),
                    guiLeft + 18, guiTop + 36, 330, 0x555555);
                graphics.drawString(font, I18n.get("symebex.quest.targets.name"),
                    guiLeft + 18, guiTop + 66, 0x555555, false);
                graphics.drawString(font, I18n.get("symebex.quest.targets.amount"),
                    guiLeft + imageWidth - 274, guiTop + 66, 0x555555, false);
            }
            // The candidate preview box is 188x100 and sits under the candidate list, lower on the
            // area layout to match its taller list.
            int px = guiLeft + imageWidth - 202;
            int py = guiTop + (quest.type == 4 ? 184 : 168);
            graphics.drawString(font, I18n.get("symebex.quest.targets.candidates"), px, guiTop + 24, 0x555555, false);
            graphics.fill(px - 1, py - 1, px + 190, py + 102, 0xFFA49D89);
            graphics.fill(px, py, px + 188, py + 100, 0xFF343B40);
            if (nearbyPreview != null) {
                // Clip the entity preview to the preview box in screen coordinates
                Matrix4f matrix = graphics.pose().last().pose();
                Vector3f min = matrix.transformPosition(new Vector3f(px, py, 0.0F));
                Vector3f max = matrix.transformPosition(new Vector3f(px + 188, py + 100, 0.0F));
                graphics.enableScissor((int) Math.floor(min.x), (int) Math.floor(min.y),
                    (int) Math.ceil(max.x), (int) Math.ceil(max.y));
                SafeEntityPreview.nativeDisplay(graphics, nearbyPreview, 94, 94, 0.9F,
                    180, mouseX, mouseY, px, py, true, false);
                graphics.disableScissor();
            } else {
                graphics.drawWordWrap(font, Component.translatable("symebex.quest.targets.preview.help"),
                    px + 8, py + 24, 172, 0xFFC6C6C6);
            }
        } else if (quest.type == 5) {
            graphics.drawString(font, I18n.get("symebex.quest.manual.title"),
                    guiLeft + 12, guiTop + 12, 0x202020, false);
            graphics.drawWordWrap(font, Component.translatable("symebex.quest.manual.help"),
                    guiLeft + 18, guiTop + 36, imageWidth - 36, 0x555555);
            graphics.drawString(font, I18n.get("symebex.quest.manual.key"),
                    guiLeft + 18, guiTop + 68, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.targets.amount"),
                    guiLeft + 236, guiTop + 68, 0x555555, false);
        } else if (quest.type == 3) {
            graphics.drawString(font, I18n.get("symebex.quest.location.title"),
                    guiLeft + 12, guiTop + 14, 0x202020, false);
            graphics.drawString(font, I18n.get("symebex.quest.location.prompt"),
                    guiLeft + 18, guiTop + 36, 0x303030, false);
            for (int i = 0; i < 3; ++i) {
                graphics.drawString(font, I18n.get("symebex.quest.location.marker") + " " + (i + 1),
                        guiLeft + 18, guiTop + 56 + i * 34, 0x303030, false);
            }
        } else {
            graphics.drawString(font, I18n.get("symebex.quest.explore.title"),
                guiLeft + 12, guiTop + 14, 0x202020, false);
            graphics.drawString(font, I18n.get("symebex.quest.explore.bounds"),
                guiLeft + 22, guiTop + 26, 0x555555, false);
            drawCoordinateLabels(graphics, 42, 34);
            graphics.drawString(font, I18n.get("symebex.quest.explore.percent"),
                guiLeft + 22, guiTop + 128, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.explore.distance"),
                    guiLeft + 230, guiTop + 148, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.explore.progress_text"),
                    guiLeft + 22, guiTop + 176, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.explore.coverage.label"),
                    guiLeft + 22, guiTop + 214, 0x555555, false);
            graphics.drawString(font, I18n.get("symebex.quest.explore.distance.help"),
                    guiLeft + 22, guiTop + 254, 0x686868, false);
            // Shows the cell count for the current bounds between the level's build limits. A
            // count of zero or less, or one above MAX_CELLS, gets the invalid message, and exactly
            // one cell gets its own warning.
            if (Minecraft.getInstance().level != null) {
                QuestExplore q = (QuestExplore) quest.questInterface;
                long cells = q.cellCount(Minecraft.getInstance().level.getMinBuildHeight(),
                    Minecraft.getInstance().level.getMaxBuildHeight());
                if (cells <= 0 || cells > QuestExplore.MAX_CELLS) {
                    graphics.drawString(font, I18n.get("symebex.quest.explore.invalid"),
                        guiLeft + 22, guiTop + 270, 0xFF3030, false);
                } else if (cells == 1) {
                    graphics.drawString(font, I18n.get("symebex.quest.explore.small"),
                        guiLeft + 22, guiTop + 270, 0xFF9A6A18, false);
                } else {
                    graphics.drawString(font, I18n.get("symebex.quest.explore.cells", cells),
                        guiLeft + 22, guiTop + 270, 0x686868, false);
                }
            }
        }
    }

    /**
     * Uses the same column step as addCoordinateFields, so each label sits 26 px left of its
     * field, 6 px down to line up with the 20-px-high field.
     */
    private void drawCoordinateLabels(GuiGraphics graphics, int top, int rowGap) {
        String[] labels = {"X1", "Y1", "Z1", "X2", "Y2", "Z2"};
        int step = quest.type == 4 ? 82 : 108;
        for (int i = 0; i < 6; ++i) {
            int x = guiLeft + 22 + (i % 3) * step;
            int y = guiTop + top + (i / 3) * rowGap;
            graphics.drawString(font, labels[i], x, y + 6, 0x303030, false);
        }
    }
}

/*
 * Tracks a multi-recipe craft objective: nine parallel arrays hold each slot's station key, recipe
 * id, display name, expected output and required count, and a slot counts only when configured
 * says all of them are usable. Progress is added through addProgress, which caps each slot at its
 * required count, and CraftObjective exposes one slot at a time to the quest system by reading the
 * same per-player array. Static helpers parse furnace recipe ids, clear brewing slots, and compute
 * produced and preview counts.
 */
package top.symebex.quest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.api.handler.data.IQuestObjective;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.quests.QuestItem;

/**
 * Craft objective with nine slots, each naming a station, a recipe id, the expected output and a
 * required count. Per-player progress is kept in quest extraData under SymeBexCraftProgress.
 */
public final class QuestCraft extends QuestItem {
    /**
     * Parallel arrays indexed by slot 0 to 8; the constructor fills them so no entry is ever null.
     */
    public final int[] required = new int[9];
    public final String[] stations = new String[9];
    public final String[] recipeIds = new String[9];
    public final String[] recipeNames = new String[9];
    public final ItemStack[] outputs = new ItemStack[9];

    public QuestCraft() {
        Arrays.fill(required, 1);
        Arrays.fill(stations, "");
        Arrays.fill(recipeIds, "");
        Arrays.fill(recipeNames, "");
        Arrays.fill(outputs, ItemStack.EMPTY);
    }

    /**
     * A slot needs a known station key, a non-empty recipe id, a non-empty output and a positive
     * required count; out-of-range slots are never configured.
     */
    public boolean configured(int slot) {
        return slot >= 0 && slot < 9 && CraftStation.byKey(stations[slot]) != null && !recipeIds[slot].isEmpty()
                && !outputs[slot].isEmpty() && required[slot] > 0;
    }

    /**
     * Rejects bad input without touching the slot; required is left as is, and a null output
     * becomes EMPTY, which leaves the slot unconfigured.
     */
    public void setRecipe(int slot, String station, String recipeId, String name, ItemStack output) {
        if (slot < 0 || slot >= 9 || CraftStation.byKey(station) == null || recipeId == null || recipeId.isBlank()) return;
        stations[slot] = station;
        recipeIds[slot] = recipeId;
        recipeNames[slot] = name == null ? "" : name;
        outputs[slot] = output == null ? ItemStack.EMPTY : output.copy();
    }

    /**
     * Leaves required unchanged, so reusing the slot keeps its old target.
     */
    public void clearRecipe(int slot) {
        if (slot < 0 || slot >= 9) return;
        stations[slot] = "";
        recipeIds[slot] = "";
        recipeNames[slot] = "";
        outputs[slot] = ItemStack.EMPTY;
    }

    /**
     * Falls back to the recipe id when no display name was stored.
     */
    public String recipeName(int slot) {
        return recipeNames[slot].isBlank() ? recipeIds[slot] : recipeNames[slot];
    }

    /**
     * Both station and id must match exactly; a null expected value never matches.
     */
    public static boolean matchesRecipe(String expectedStation, String expectedId, String actualStation, String actualId) {
        return expectedStation != null && expectedStation.equals(actualStation) && expectedId != null && expectedId.equals(actualId);
    }

    public record RecipeReference(String station, String id) {}

    /**
     * Splits a prefixed id into station and numeric id: "symebex:blasting/12" gives blast_furnace
     * and "12". A null id, unknown prefix or non-digit suffix gives null.
     */
    public static RecipeReference furnaceRecipe(String id) {
        if (id == null) {
            return null;
        }
        String[][] prefixes = {
                {"symebex:smelting/", "furnace"},
                {"symebex:blasting/", "blast_furnace"},
                {"symebex:smoking/", "smoker"}
        };
        for (String[] prefix : prefixes) {
            if (id.startsWith(prefix[0])) {
                String recipeId = id.substring(prefix[0].length());
                // The digit check rejects an empty suffix, so "symebex:smoking/" alone gives null.
                return recipeId.matches("\\d+") ? new RecipeReference(prefix[1], recipeId) : null;
            }
        }
        return null;
    }

    public static boolean isWorkbenchGrid(int size) {
        return size == 9;
    }

    /**
     * Returns the slot's recipe, or -1 when the slot is out of either array or its recipe or batch
     * is negative. Only when outputEmpty is true are both entries reset to -1, so recipes {7} with
     * outputEmpty false returns 7 and keeps it for the next take.
     */
    public static int takeBrewRecipe(int[] recipes, long[] batches, int slot, boolean outputEmpty) {
        if (slot < 0 || slot >= recipes.length || slot >= batches.length || recipes[slot] < 0 || batches[slot] < 0) return -1;
        int recipe = recipes[slot];
        if (outputEmpty) {
            recipes[slot] = -1;
            batches[slot] = -1L;
        }
        return recipe;
    }

    public int[] progress(QuestData data) {
        // A missing tag reads as an empty array, so callers must not assume nine entries.
        return data.extraData.getIntArray("SymeBexCraftProgress");
    }

    public void addProgress(QuestData data, int slot, int amount) {
        // copyOf pads a short or empty array to nine zeros; slot must be 0 to 8.
        int[] values = Arrays.copyOf(progress(data), 9);
        values[slot] = capProgress(values[slot], required[slot], amount);
        data.extraData.putIntArray("SymeBexCraftProgress", values);
    }

    public static int capProgress(int current, int required, int amount) {
        // Negative inputs count as zero and the sum is done in long to avoid overflow: current 3,
        // required 5, amount 4 gives min(5, 7) = 5.
        return (int) Math.min(Math.max(0, required), (long) Math.max(0, current) + Math.max(0, amount));
    }

    public static int producedItems(int completions, int outputPerCompletion) {
        if (completions <= 0 || outputPerCompletion <= 0) return 0;
        // Multiplies in long and clamps to Integer.MAX_VALUE: 3 completions of 4 items give 12.
        return (int) Math.min(Integer.MAX_VALUE, (long) completions * outputPerCompletion);
    }

    public static ItemStack previewStack(ItemStack stack, int count) {
        ItemStack preview = stack.copy();
        // An empty stack stays empty; otherwise the count is at least 1.
        if (!preview.isEmpty()) preview.setCount(Math.max(1, count));
        return preview;
    }

    @Override
    public void readAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        super.readAdditionalSaveData(registries, compound);
        // Resets every slot first so a slot absent from the saved list comes back unconfigured
        // rather than keeping stale data.
        Arrays.fill(required, 1);
        Arrays.fill(stations, "");
        Arrays.fill(recipeIds, "");
        Arrays.fill(recipeNames, "");
        Arrays.fill(outputs, ItemStack.EMPTY);
        // Type 10 selects compound entries, one per saved slot.
        ListTag list = compound.getList("SymeBexCraftRecipes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            int slot = row.getInt("Slot");
            if (slot < 0 || slot >= 9) continue;
            String station = row.getString("Station");
            String recipeId = row.getString("RecipeId");
            if (CraftStation.byKey(station) == null || recipeId.isBlank()) continue;
            // Set before setRecipe, which never writes required; a stored value below 1 is raised
            // to 1.
            required[slot] = Math.max(1, row.getInt("Required"));
            setRecipe(slot, station, recipeId, row.getString("Name"), ItemStack.parseOptional(registries, row.getCompound("Output")));
        }
    }

    @Override
    public void addAdditionalSaveData(HolderLookup.Provider registries, CompoundTag compound) {
        super.addAdditionalSaveData(registries, compound);
        ListTag list = new ListTag();
        for (int i = 0; i < 9; i++) {
            // Only configured slots are written, so a slot whose output is empty is lost on save.
            if (!configured(i)) continue;
            CompoundTag row = new CompoundTag();
            row.putInt("Slot", i);
            row.putInt("Required", required[i]);
            row.putString("Station", stations[i]);
            row.putString("RecipeId", recipeIds[i]);
            row.putString("Name", recipeNames[i]);
            row.put("Output", outputs[i].save(registries));
            list.add(row);
        }
        compound.put("SymeBexCraftRecipes", list);
    }

    public boolean isCompleted(Player player) {
        // Reads the player's active entry for this quest; an inactive quest is never complete.
        QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
        if (data == null) return false;
        int[] values = progress(data);
        boolean any = false;
        for (int i = 0; i < 9; i++) {
            if (!configured(i)) continue;
            any = true;
            // A slot missing from a short progress array counts as 0.
            if ((i < values.length ? values[i] : 0) < required[i]) return false;
        }
        // With no configured slot the objective is never complete.
        return any;
    }

    public void handleComplete(Player player) {}

    @Override
    public IQuestObjective[] getObjectives(Player player) {
        List<IQuestObjective> result = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Objectives hold only the slot index, so they reflect later edits to the arrays.
            if (configured(i)) result.add(new CraftObjective(player, i));
        }
        return result.toArray(IQuestObjective[]::new);
    }

    private final class CraftObjective implements IQuestObjective {
        private final Player player;
        private final int slot;

        private CraftObjective(Player player, int slot) {
            this.player = player;
            this.slot = slot;
        }

        private int current() {
            QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
            // Reads live data on every call; an inactive quest reports 0.
            int[] values = data == null ? new int[0] : progress(data);
            return slot < values.length ? values[slot] : 0;
        }

        public int getProgress() {
            return current();
        }

        public void setProgress(int value) {
            // The allowed range is 0 to required inclusive; anything else throws.
            if (value < 0 || value > required[slot]) {
                throw new CustomNPCsException("Progress has to be between 0 and " + required[slot]);
            }
            QuestData data = PlayerData.get(player).questData.activeQuests.get(questId);
            if (data == null) return;
            int[] values = Arrays.copyOf(progress(data), 9);
            // Skipping an unchanged value avoids a needless completion check and client update.
            if (values[slot] == value) return;
            values[slot] = value;
            data.extraData.putIntArray("SymeBexCraftProgress", values);
            // Completion is rechecked after the write so it sees the new value.
            PlayerData.get(player).questData.checkQuestCompletion(player, 6);
            PlayerData.get(player).updateClient = true;
        }

        public int getMaxProgress() {
            return required[slot];
        }

        public boolean isCompleted() {
            return current() >= required[slot];
        }

        public String getText() {
            return getMCText().getString();
        }

        @Override
        public Component getMCText() {
            CraftStation station = CraftStation.byKey(stations[slot]);
            // A slot whose station key no longer resolves shows the unset text.
            if (station == null) {
                return Component.translatable("symebex.quest.craft.unset");
            }
            return Component.translatable("symebex.quest.craft.objective",
                    Component.translatable(station.translationKey),
                    outputs[slot].getHoverName(),
                    current(),
                    required[slot]);
        }
    }
}

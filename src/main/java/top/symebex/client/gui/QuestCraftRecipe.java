/*
 * Holds one recipe for a named station. The shorter constructors chain down to the canonical one,
 * filling in the grid size from the station, the previews from the output, and the fuel flag as
 * false. Slot lookups return ItemStack.EMPTY for positions that hold no stack.
 */
package top.symebex.client.gui;

import java.util.List;

import net.minecraft.world.item.ItemStack;

record QuestCraftRecipe(String station, String id, String name, ItemStack output,
                        List<ItemStack> inputs, int columns, int rows,
                        List<ItemStack> previewOutputs, boolean genericFuelAllowed) {
    QuestCraftRecipe(String station, String id, String name, ItemStack output,
                     List<ItemStack> inputs, int columns, int rows,
                     List<ItemStack> previewOutputs) {
        this(station, id, name, output, inputs, columns, rows, previewOutputs, false);
    }

    QuestCraftRecipe(String station, String id, String name, ItemStack output,
                     List<ItemStack> inputs, int columns, int rows) {
        this(station, id, name, output, inputs, columns, rows, List.of(output), false);
    }

    QuestCraftRecipe(String station, String id, String name, ItemStack output, List<ItemStack> inputs) {
        // Grid size comes from the station; an unknown station gives 1 by 1.
        this(station, id, name, output, inputs, defaultColumns(station), defaultRows(station));
    }

    QuestCraftRecipe(String station, String id, String name, List<ItemStack> outputs,
                     List<ItemStack> inputs, int columns, int rows) {
        // The primary output is the first non-empty stack, or EMPTY if there is none; all stacks
        // stay as previews.
        this(station, id, name, outputs.stream().filter(stack -> !stack.isEmpty()).findFirst()
                        .orElse(ItemStack.EMPTY), inputs, columns, rows, outputs, false);
    }

    /**
     * Copies every stack and wraps the lists with toList, so later changes to the caller's stacks
     * or lists do not reach the record.
     */
    QuestCraftRecipe {
        output = output.copy();
        inputs = inputs.stream().map(ItemStack::copy).toList();
        previewOutputs = previewOutputs.stream().map(ItemStack::copy).toList();
    }

    ItemStack inputAt(int position) {
        // Brewing positions map to inputs as 3→0, 4→1, 5→2 and 1→3. Any other position, such as 0
        // or 2, maps to -1 and so yields EMPTY.
        int source = switch (station) {
            case "brewing" -> switch (position) {
                case 3 -> 0;
                case 4 -> 1;
                case 5 -> 2;
                case 1 -> 3;
                default -> -1;
            };
            default -> position;
        };
        // An out-of-range source returns EMPTY, so a short inputs list leaves its grid slots
        // blank.
        return source >= 0 && source < inputs.size() ? inputs.get(source) : ItemStack.EMPTY;
    }

    ItemStack previewOutputAt(int index) {
        return index >= 0 && index < previewOutputs.size() ? previewOutputs.get(index) : ItemStack.EMPTY;
    }

    private static int defaultColumns(String station) {
        return switch (station) {
            case "smithing" -> 3;
            case "anvil" -> 2;
            case "brewing" -> 3;
            case "drop" -> 2;
            case "grindstone" -> 1;
            default -> 1;
        };
    }

    /**
     * Brewing, grindstone and drop use two rows; with defaultColumns this gives brewing 3×2 and
     * grindstone 1×2.
     */
    private static int defaultRows(String station) {
        return switch (station) {
            case "brewing", "grindstone", "drop" -> 2;
            default -> 1;
        };
    }
}

/*
 * Builds a list of QuestCraftRecipe entries for one station from the client-side recipe caches,
 * and asks the server for any cache that is still empty. requestMissingLists sends one request per
 * empty cache and per station kind not yet in StationRecipes.CLIENT, and does nothing without a
 * server connection. recipes(station) reads whatever the caches hold at that moment, so a call
 * made before the replies arrive returns fewer entries. Each source becomes the same shape:
 * station, id string, a display name that falls back to the output's hover name, the output and
 * the inputs. The list is then sorted by name, ignoring case, and then by id.
 */
package top.symebex.client.gui;

import bin.cnpcplus.craftingview.RecipeAccess;
import bin.cnpcplus.craftingview.RecipeView;
import bin.cnpcplus.craftingview.network.PacketCarpentryRequestList;
import bin.cnpcplus.smelting.SmeltingClientData;
import bin.cnpcplus.smelting.network.PacketSmeltingAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import top.symebex.anvil.client.AnvilClientData;
import top.symebex.anvil.network.PacketAnvilRequestList;
import top.symebex.drop.client.DropClientData;
import top.symebex.drop.network.PacketDropRequestList;
import top.symebex.smithing.client.SmithingClientData;
import top.symebex.smithing.network.PacketSmithingRequestList;
import top.symebex.station.StationPacket;
import top.symebex.station.StationRecipe;
import top.symebex.station.StationRecipes;

final class QuestCraftRecipeCatalog {
    private QuestCraftRecipeCatalog() {}

    /**
     * Only sends requests and never waits for replies; nothing marks a request as pending, so
     * calling again resends a request for any cache that is still empty.
     */
    static void requestMissingLists() {
        if (Minecraft.getInstance().getConnection() == null) return;
        // The boolean picks which list to fetch: true for the global list that recipes() uses for
        // "workbench", false for the list it reads for "carpentry".
        if (RecipeAccess.getGlobalRecipes(true).isEmpty())
            PacketDistributor.sendToServer(new PacketCarpentryRequestList(true));
        if (RecipeAccess.getAnvilRecipes(true).isEmpty())
            PacketDistributor.sendToServer(new PacketCarpentryRequestList(false));
        if (AnvilClientData.get().isEmpty())
            PacketDistributor.sendToServer(new PacketAnvilRequestList());
        if (SmithingClientData.get().isEmpty())
            PacketDistributor.sendToServer(new PacketSmithingRequestList());
        if (DropClientData.get().isEmpty())
            PacketDistributor.sendToServer(new PacketDropRequestList());
        if (SmeltingClientData.get().isEmpty())
            PacketDistributor.sendToServer(new PacketSmeltingAction(3, -1, "",
                    200.0F, 0, false, false, false, false));
        // Requests one list per kind index that has no key in CLIENT; a kind whose key is present
        // with an empty list is not requested again.
        for (int kind = 0; kind < StationRecipes.KINDS.length; kind++)
            if (!StationRecipes.CLIENT.containsKey(kind))
                PacketDistributor.sendToServer(
                        new StationPacket(5, kind, new CompoundTag()));
    }

    /**
     * A station string that matches no case gives an empty list.
     */
    static List<QuestCraftRecipe> recipes(String station) {
        List<QuestCraftRecipe> result = new ArrayList<>();
        switch (station) {
            // Workbench recipes fill a 3x3 grid and carpentry recipes a 4x4 grid; cells outside
            // the recipe's own rectangle stay EMPTY.
            case "workbench", "carpentry" -> {
                boolean global = station.equals("workbench");
                int width = global ? 3 : 4, count = width * width;
                for (RecipeView view : global ? RecipeAccess.getGlobalRecipes(true)
                        : RecipeAccess.getAnvilRecipes(true)) {
                    ItemStack output = view.getRecipeOutput();
                    if (output == null || output.isEmpty()) continue;
                    List<ItemStack> inputs = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) inputs.add(ItemStack.EMPTY);
                    for (int y = 0; y < view.recipeHeight; y++) {
                        for (int x = 0; x < view.recipeWidth; x++) {
                            // Places a compact recipe cell into the padded grid. Example: a 2x1
                            // recipe with offsetX 1 and offsetY 2 on the 3-wide grid fills slots
                            // 2*3+1=7 and 8. Offset plus size must fit within width, or the cell
                            // lands in the wrong row or outside the list.
                            int gx = x + view.offsetX, gy = y + view.offsetY;
                            inputs.set(gy * width + gx, view.getCraftingItem(y * view.recipeWidth + x));
                        }
                    }
                    result.add(new QuestCraftRecipe(station, view.id.toString(),
                            view.name == null || view.name.isBlank() ?
                                    output.getHoverName().getString() : view.name,
                            output, inputs, width, width));
                }
            }
            // Anvil recipes give two inputs and smithing recipes give three, all routed through
            // add().
            case "anvil" -> AnvilClientData.get().forEach(recipe -> add(result, station,
                    Integer.toString(recipe.id), recipe.name, recipe.result,
                    recipe.inputA, recipe.inputB));
            case "smithing" -> SmithingClientData.get().forEach(recipe -> add(result, station,
                    Integer.toString(recipe.id), recipe.name, recipe.result,
                    recipe.template, recipe.base, recipe.addition));
            case "furnace", "blast_furnace", "smoker" -> SmeltingClientData.get().forEach(recipe -> {
                // The furnace takes every smelting recipe; the blast furnace and smoker take only
                // the recipes flagged for them.
                boolean enabled = station.equals("furnace")
                        || (station.equals("blast_furnace") && recipe.blastAllowed)
                        || (station.equals("smoker") && recipe.smokerAllowed);
                if (!enabled || recipe.output == null || recipe.output.isEmpty()) return;
                // Input and fuel are laid out one wide and two tall; List.of rejects nulls, so
                // input, fuel and output must be non-null here.
                result.add(new QuestCraftRecipe(station, Integer.toString(recipe.id),
                        recipe.name == null || recipe.name.isBlank() ?
                                recipe.output.getHoverName().getString() : recipe.name,
                        recipe.output, List.of(recipe.input, recipe.fuel), 1, 2,
                        List.of(recipe.output), recipe.genericFuelAllowed));
            });
            case "brewing" -> {
                // Brewing reads station kind 1. It shows the first non-empty output, skips a
                // recipe with no non-empty output and keeps the full outputs list, with inputs
                // laid out 3 by 2.
                for (StationRecipe recipe : StationRecipes.CLIENT.getOrDefault(1, List.of())) {
                    List<ItemStack> outputs = Arrays.asList(recipe.outputs);
                    ItemStack first = outputs.stream().filter(stack -> !stack.isEmpty()).findFirst()
                            .orElse(ItemStack.EMPTY);
                    if (first.isEmpty()) continue;
                    String name = recipe.name == null || recipe.name.isBlank() ?
                            first.getHoverName().getString() : recipe.name;
                    result.add(new QuestCraftRecipe(station, Integer.toString(recipe.id), name, outputs,
                            Arrays.asList(recipe.inputs), 3, 2));
                }
            }
            case "grindstone", "campfire" -> {
                // The grindstone reads kind 0 and the campfire kind 2. Only outputs[0] is checked,
                // so a recipe whose first output is empty is skipped even if later outputs are
                // not.
                int kind = station.equals("grindstone") ? 0 : 2;
                for (StationRecipe recipe : StationRecipes.CLIENT.getOrDefault(kind, List.of())) {
                    ItemStack output = recipe.outputs[0];
                    if (!output.isEmpty())
                        add(result, station, Integer.toString(recipe.id), recipe.name,
                                output, recipe.inputs);
                }
            }
            case "drop" -> DropClientData.get().forEach(recipe -> add(result, station,
                    Integer.toString(recipe.id), recipe.name, recipe.result, recipe.inputs));
        }
        // Equal names fall back to id, compared as strings, so id "10" sorts before "9".
        result.sort(Comparator.comparing(QuestCraftRecipe::name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(QuestCraftRecipe::id));
        return result;
    }

    /**
     * Shared path for sources that have one output and a flat list of inputs. The varargs accept
     * separate stacks or a whole array, and Arrays.asList wraps that array without copying it.
     * Null or empty outputs are dropped, and a blank name falls back to the output's hover name.
     */
    private static void add(List<QuestCraftRecipe> result, String station, String id,
            String name, ItemStack output, ItemStack... inputs) {
        if (output == null || output.isEmpty()) return;
        result.add(new QuestCraftRecipe(station, id,
                name == null || name.isBlank() ? output.getHoverName().getString() : name,
                output, Arrays.asList(inputs)));
    }
}

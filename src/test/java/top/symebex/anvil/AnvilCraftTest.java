/*
 * Checks that stored anvil recipes answer NeoForge's AnvilUpdateEvent and that taking a result
 * from a real AnvilMenu uses up input and reports the production. Recipes are created in
 * AnvilRecipeRegistry with the operator's registry access before any event is posted or any slot
 * is filled.
 */
package top.symebex.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.Test;

import top.symebex.craftingview.RecipePayloads;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.testhost.TestHost;

class AnvilCraftTest {
    /**
     * Every recipe built here yields an iron sword, so the assertions only need to check the
     * sword, the cost and the inputs.
     */
    private static AnvilRecipeData recipe(ItemStack a, ItemStack b, int cost, boolean shapeless) {
        AnvilRecipeData d = new AnvilRecipeData();
        d.inputA = a;
        d.inputB = b;
        d.result = new ItemStack(Items.IRON_SWORD);
        d.expCost = cost;
        d.shapeless = shapeless;
        return d;
    }

    @Test
    void anvilUpdateTakesTheStoredRecipeUnlessTheAvailabilityDenies() {
        ServerPlayer player = RecipePayloads.operator();
        // This is a shapeless iron ingot plus stick recipe with a cost of 3, which the swapped
        // inputs below still match.
        AnvilRecipeRegistry.create(player.registryAccess(), recipe(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.STICK), 3, true));
        // This gold recipe needs player level 5. The test expects the operator to fail that check,
        // so the event comes back cancelled rather than left without output.
        AnvilRecipeData locked = recipe(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.STICK), 1, false);
        locked.availability.minPlayerLevel = 5;
        AnvilRecipeRegistry.create(player.registryAccess(), locked);

        // Shapeless: the inputs may stand swapped.
        AnvilUpdateEvent matched = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(new ItemStack(Items.STICK), new ItemStack(Items.IRON_INGOT), "", 0, player));
        assertTrue(matched.getOutput().is(Items.IRON_SWORD));
        assertEquals(3, matched.getCost());
        assertEquals(1, matched.getMaterialCost());

        assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.STICK), "", 0, player)).isCanceled());

        // Stone and stick match no stored recipe, so the event is neither cancelled nor given an
        // output.
        AnvilUpdateEvent none = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(new ItemStack(Items.STONE), new ItemStack(Items.STICK), "", 0, player));
        assertFalse(none.isCanceled());
        assertTrue(none.getOutput().isEmpty());
    }

    @Test
    void takingAShapelessResultAtNegativeCostUsesOneLeftItemAndReportsProduction() {
        ServerPlayer player = RecipePayloads.operator();
        // create returns the stored data with the id the registry gave it, and the production
        // report is compared with that id below.
        AnvilRecipeData d = AnvilRecipeRegistry.create(player.registryAccess(), recipe(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.STICK), -2, true));
        // The list gathers every ItemProductionEvent posted after this call.
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);
        AnvilMenu menu = new AnvilMenu(1, player.getInventory(), ContainerLevelAccess.create(player.level(), BlockPos.ZERO));
        menu.getSlot(0).set(new ItemStack(Items.IRON_INGOT, 5));
        menu.getSlot(1).set(new ItemStack(Items.STICK));
        // The maximum cost is set to the recipe's negative cost. mayPickup must still allow the
        // take.
        menu.setMaximumCost(-2);
        menu.getSlot(2).set(new ItemStack(Items.IRON_SWORD));

        assertTrue(menu.getSlot(2).mayPickup(player));
        // Taking the sword uses one item from the left slot (5 becomes 4) and posts one production
        // event, with station "anvil" and the recipe id as a string.
        menu.getSlot(2).onTake(player, new ItemStack(Items.IRON_SWORD));
        assertEquals(4, menu.getSlot(0).getItem().getCount());
        assertEquals(1, produced.size());
        assertEquals("anvil", produced.get(0).getStation());
        assertEquals(Integer.toString(d.id), produced.get(0).getRecipeId());
    }
}

/*
 * Posts two item production events for a player at an anvil and checks which ones reach game bus
 * listeners. Only the event with recipe id "7" may arrive, carrying the player, the station, the
 * recipe id and the count argument of 3.
 */
package top.symebex.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.symebex.testhost.TestHost;

class ItemProductionEventsTest {
    @Test
    void productionWithStationAndRecipeReachesGameBusListeners() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Smith", 0);
        // Taken before the posts so the list can collect the events they produce.
        List<ItemProductionEvent> seen = TestHost.posted(ItemProductionEvent.class);
        ItemProductionEvents.post(player, new ItemStack(Items.IRON_INGOT, 3), ItemProductionEvent.Source.ANVIL,
                player.level(), BlockPos.ZERO, 3, "anvil", "7");
        // Without a recipe id there is nothing a quest could credit, so nothing is posted.
        ItemProductionEvents.post(player, new ItemStack(Items.IRON_INGOT), ItemProductionEvent.Source.ANVIL,
                player.level(), BlockPos.ZERO, 1, "anvil", "");
        assertEquals(1, seen.size());
        ItemProductionEvent event = seen.get(0);
        assertEquals(player, event.getPlayer());
        assertEquals("anvil", event.getStation());
        assertEquals("7", event.getRecipeId());
        // The count checked is the separate count argument, 3, which here equals the stack size.
        assertEquals(3, event.getCount());
    }
}

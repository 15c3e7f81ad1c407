/*
 * Checks three behaviours of the NPC menus. They stay valid only within 8 blocks horizontally of
 * where they were opened, and height is ignored. They throw IllegalStateException when given an
 * entity id that is not loaded. Shift-clicking moves items between the NPC or bank slots and the
 * player's inventory, leaving any part that does not fit where it was.
 */
package bin.symebex.containers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import noppes.npcs.containers.ContainerNPCBankInterface;
import noppes.npcs.containers.ContainerNPCCompanion;
import noppes.npcs.containers.ContainerNPCFollower;
import noppes.npcs.containers.ContainerNPCFollowerHire;
import noppes.npcs.containers.ContainerNPCFollowerSetup;
import noppes.npcs.containers.ContainerNPCInv;
import noppes.npcs.containers.ContainerNpcInterface;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class NpcContainerDistanceTest {
    @Test
    void stillValidWithinEightBlocksHorizontallyOfTheOpeningPosition() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Steve", 0);
        player.teleportTo(0, 64, 0);
        // The menu records the player's position at construction, (0, 64, 0); the anonymous
        // subclass only makes the type constructible here.
        ContainerNpcInterface menu = new ContainerNpcInterface(null, 1, player.getInventory()) {};
        // (6, 90, 5) is sqrt(36 + 25) ≈ 7.81 blocks away horizontally, so still valid despite the
        // 26-block rise; (6, 64, 6) is sqrt(72) ≈ 8.49 blocks away, so not.
        player.teleportTo(6, 90, 5);
        assertTrue(menu.stillValid(player));
        player.teleportTo(6, 64, 6);
        assertFalse(menu.stillValid(player));
    }

    @Test
    void theNpcContainersRefuseAnEntityThatIsNotLoaded() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Steve", 0);
        int loaded = TestHost.npc(player.level(), 0, 64, 0).getId();
        List<IntFunction<AbstractContainerMenu>> containers = List.of(
            id -> new ContainerNPCInv(1, player.getInventory(), id),
            id -> new ContainerNPCCompanion(1, player.getInventory(), id),
            id -> new ContainerNPCFollower(1, player.getInventory(), id),
            id -> new ContainerNPCFollowerHire(1, player.getInventory(), id),
            id -> new ContainerNPCFollowerSetup(1, player.getInventory(), id));
        // Each constructor must accept the loaded NPC's id and throw for an id 1000 higher, which
        // belongs to no loaded entity.
        for (IntFunction<AbstractContainerMenu> container : containers) {
            container.apply(loaded);
            assertThrows(IllegalStateException.class, () -> container.apply(loaded + 1000));
        }
    }

    @Test
    void shiftClickMovesArmourToItsSlotAndBankItemsToThePlayer() {
        ServerPlayer player = TestHost.player(TestHost.startServer(), "Steve", 0);
        ContainerNPCInv inv = new ContainerNPCInv(1, player.getInventory(), TestHost.npc(player.level(), 0, 64, 0).getId());
        // Menu slot 16 is the first slot of the player's storage rows.
        player.getInventory().setItem(9, new ItemStack(Items.LEATHER_HELMET));
        // The helmet from player inventory index 9 goes to NPC slot 0, the armour slot, not to the
        // first free slot.
        inv.quickMoveStack(player, 16);
        assertEquals(Items.LEATHER_HELMET, inv.getSlot(0).getItem().getItem());
        inv.getSlot(7).set(new ItemStack(Items.APPLE, 5));
        // Five apples from NPC slot 7 land in player inventory index 8.
        inv.quickMoveStack(player, 7);
        assertEquals(5, player.getInventory().getItem(8).getCount());

        // The test expects ids 0, 0 to give a bank without upgrades.
        ContainerNPCBankInterface bank = new ContainerNPCBankInterface(2, player.getInventory(), 0, 0);
        // An open bank without upgrades has no currency slot: bank slots 0-26, then the player's.
        bank.quickMoveStack(player, 62);
        // Slot 62 is the last of the 36 player slots after bank slots 0-26; its 5 apples move to
        // bank slot 0, and moving slot 0 back returns them to player index 8.
        assertEquals(5, bank.getSlot(0).getItem().getCount());
        bank.quickMoveStack(player, 0);
        assertEquals(Items.APPLE, player.getInventory().getItem(8).getItem());

        // When only part of the stack fits, the rest stays in the NPC's slot.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(i == 8 ? Items.APPLE : Items.STONE, i == 8 ? 60 : 1));
        inv.getSlot(7).set(new ItemStack(Items.APPLE, 10));
        inv.quickMoveStack(player, 7);
        // Every player slot is full, and index 8 holds 60 apples, so only 4 of the 10 fit: index 8
        // reaches 64 and 6 stay in NPC slot 7.
        assertEquals(64, player.getInventory().getItem(8).getCount());
        assertEquals(6, inv.getSlot(7).getItem().getCount());
    }
}

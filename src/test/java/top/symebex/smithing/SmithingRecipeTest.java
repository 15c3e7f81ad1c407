/*
 * Drives the smithing recipe editor with packets sent as a client player, then checks the server
 * registry, the file on disk and the client's mirrored list. Both tests begin with saveShapeless,
 * which opens the editor, fills four slots, saves and returns the registered recipe. The second
 * test follows that recipe into the server's recipe manager and crafts it in a vanilla
 * SmithingMenu with its inputs in another order.
 */
package top.symebex.smithing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import top.symebex.craftingview.RecipeDeltaPacket;
import top.symebex.craftingview.RecipePayloads;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.smithing.client.SmithingClientData;
import top.symebex.smithing.network.*;
import top.symebex.testhost.TestHost;

class SmithingRecipeTest {
    /**
     * Slots 0-2 get the inputs and slot 3 the result; the later tests read the result from slot 3.
     * The id -1 asks for a new recipe. The recipe returned is the first one listed, which is the
     * saved one only if the registry held none before.
     */
    private static SmithingRecipeData saveShapeless(ServerPlayer op) {
        PacketDistributor.sendToServer(new PacketOpenSmithingGui(-1));
        // assertInstanceOf both fails the test when the open packet did not switch the player's
        // menu and gives the cast menu.
        ContainerSmithingRecipes menu = assertInstanceOf(ContainerSmithingRecipes.class, op.containerMenu);
        menu.recipe.setItem(0, new ItemStack(Items.PAPER));
        menu.recipe.setItem(1, new ItemStack(Items.IRON_SWORD));
        menu.recipe.setItem(2, new ItemStack(Items.DIAMOND));
        menu.recipe.setItem(3, new ItemStack(Items.DIAMOND_SWORD));
        PacketDistributor.sendToServer(new PacketSmithingSave(-1, "edge", false, true, new CompoundTag()));
        return SmithingRecipeRegistry.list().get(0);
    }

    @Test
    void editorSavesSelectsListsAndRemovesForOperatorsOnly() {
        ServerPlayer op = RecipePayloads.operator();
        SmithingRecipeData saved = saveShapeless(op);
        // The file check runs only once the registry's pending disk writes are done.
        SmithingRecipeRegistry.awaitDiskPending();
        assertTrue(new File(noppes.npcs.CustomNpcs.Dir, "smithing_recipes.dat").isFile());
        assertEquals("edge", saved.name);
        // The save also refreshed the client mirror, without any list request.
        assertEquals("edge", SmithingClientData.get().get(0).name);

        ContainerSmithingRecipes menu = (ContainerSmithingRecipes) op.containerMenu;
        // With the slots cleared, the diamond sword seen next can only come from selecting the
        // recipe.
        menu.recipe.removeAllItems();
        PacketDistributor.sendToServer(new PacketSmithingSelect(saved.id));
        assertTrue(menu.getOutput().is(Items.DIAMOND_SWORD));
        // The selected recipe's stacks are preview copies that no click takes.
        menu.clicked(3, 0, ClickType.PICKUP, op);
        assertTrue(menu.getCarried().isEmpty());
        // The mirror is emptied first, so a count of 1 shows the list request refilled it.
        SmithingClientData.set(List.of());
        PacketDistributor.sendToServer(new PacketSmithingRequestList());
        assertEquals(1, SmithingClientData.get().size());

        // A player named "Plain" at op level 0 sends the removal, and the recipe stays.
        PacketDistributor.clientPlayer = TestHost.player(op.server, "Plain", 0);
        PacketDistributor.sendToServer(new PacketSmithingRemove(saved.id));
        assertEquals(1, SmithingRecipeRegistry.list().size());
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new PacketSmithingRemove(saved.id));
        assertTrue(SmithingRecipeRegistry.list().isEmpty());
        assertTrue(SmithingClientData.get().isEmpty());
        // FAILURES::toString is evaluated only on failure and prints what the packet handlers
        // recorded.
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void savedRecipeStandsInTheRecipeManagerAndCraftsInAnyOrderWhenShapeless() {
        ServerPlayer op = RecipePayloads.operator();
        SmithingRecipeData saved = saveShapeless(op);
        // The key is symebex:smithing/<id>, e.g. symebex:smithing/3 for id 3.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("symebex", "smithing/" + saved.id);
        assertTrue(op.server.getRecipeManager().byKey(id).isPresent());
        // A delta with a non-null recipe is the one announcing the addition to clients.
        assertTrue(TestHost.sent(RecipeDeltaPacket.class).stream().anyMatch(delta -> delta.id().equals(id) && delta.recipe() != null));

        // The listener records only events posted after this call, so it must exist before the
        // take.
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);
        op.closeContainer();
        SmithingMenu table = new SmithingMenu(2, op.getInventory(), ContainerLevelAccess.create(op.level(), BlockPos.ZERO));
        // The editor held paper, iron sword, diamond; here the diamond is in slot 0, and the
        // recipe still matches because it is shapeless.
        table.getSlot(0).set(new ItemStack(Items.DIAMOND));
        table.getSlot(1).set(new ItemStack(Items.PAPER));
        table.getSlot(2).set(new ItemStack(Items.IRON_SWORD));
        assertTrue(table.getSlot(3).getItem().is(Items.DIAMOND_SWORD));
        table.getSlot(3).onTake(op, table.getSlot(3).getItem());
        // The event's recipe id is the saved id as text, e.g. "3".
        assertEquals(saved.id + "", produced.get(produced.size() - 1).getRecipeId());
        assertEquals("smithing", produced.get(produced.size() - 1).getStation());

        // The same inputs with another addition match nothing.
        table.getSlot(0).set(new ItemStack(Items.PAPER));
        table.getSlot(1).set(new ItemStack(Items.IRON_SWORD));
        // Emerald replaces the diamond, so the inputs no longer match the recipe.
        table.getSlot(2).set(new ItemStack(Items.EMERALD));
        assertTrue(table.getSlot(3).getItem().isEmpty());
    }
}

/*
 * Drives the anvil recipe editor from start to end. Payloads sent with
 * PacketDistributor.sendToServer act on the player's open ContainerAnvilRecipes, store recipes in
 * AnvilRecipeRegistry, write anvil_recipes.dat and sync AnvilClientData. The steps depend on their
 * order: open, fill the slots, save, select, request the list, then remove, each acting on the
 * menu or recipe left by the step before. Further tests check the screen's 64-character name cut
 * and the refusal of a player without permission.
 */
package top.symebex.anvil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import top.symebex.anvil.client.AnvilClientData;
import top.symebex.anvil.client.GuiNpcAnvilRecipes;
import top.symebex.anvil.network.*;
import top.symebex.craftingview.RecipePayloads;
import top.symebex.testhost.TestHost;

class AnvilRecipeEditorTest {
    @Test
    void operatorOpensSavesSelectsListsAndRemovesRecipes() {
        ServerPlayer op = RecipePayloads.operator();
        // An id of -1 opens the editor with no recipe selected.
        PacketDistributor.sendToServer(new PacketOpenAnvilGui(-1));
        ContainerAnvilRecipes menu = assertInstanceOf(ContainerAnvilRecipes.class, op.containerMenu);
        // Slots 0 and 1 hold the inputs and slot 2 holds the result. The save payload reads all
        // three from the open menu.
        menu.recipe.setItem(0, new ItemStack(Items.IRON_INGOT));
        menu.recipe.setItem(1, new ItemStack(Items.STICK));
        menu.recipe.setItem(2, new ItemStack(Items.IRON_SWORD));
        // With id -1 the save stores a new recipe. The registry picks the id, and the menu then
        // selects that recipe, as asserted below.
        PacketDistributor.sendToServer(new PacketAnvilSave(-1, "sword", 3, false, true, new CompoundTag()));

        // The file is written apart from the save, so the test waits for pending disk work before
        // checking that it exists.
        AnvilRecipeRegistry.awaitDiskPending();
        assertTrue(new File(noppes.npcs.CustomNpcs.Dir, "anvil_recipes.dat").isFile());
        AnvilRecipeData saved = AnvilRecipeRegistry.list(op.registryAccess()).get(0);
        assertEquals("sword", saved.name);
        assertTrue(saved.shapeless);
        assertEquals(saved.id, menu.selectedId);
        // The sync went to the players and the client list holds the recipe.
        assertEquals("sword", AnvilClientData.byId(saved.id).name);

        // The slots are emptied so that the result found after the select payload can only come
        // from the stored recipe.
        menu.recipe.removeAllItems();
        PacketDistributor.sendToServer(new PacketAnvilSelect(saved.id));
        assertTrue(menu.recipe.getItem(2).is(Items.IRON_SWORD));
        // The selected recipe's stacks are preview copies that no click takes.
        menu.clicked(2, 0, ClickType.PICKUP, op);
        assertTrue(menu.getCarried().isEmpty());
        // The client list is cleared so that the single entry seen afterwards must come from the
        // list request's reply.
        AnvilClientData.set(java.util.List.of());
        PacketDistributor.sendToServer(new PacketAnvilRequestList());
        assertEquals(1, AnvilClientData.get().size());

        // Removal empties both the registry and the client copy, so the sync also runs on removal.
        PacketDistributor.sendToServer(new PacketAnvilRemove(saved.id));
        assertTrue(AnvilRecipeRegistry.list(op.registryAccess()).isEmpty());
        assertTrue(AnvilClientData.get().isEmpty());
        // FAILURES collects errors from payload handling, and its text is the assertion message
        // when it is not empty.
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void editorCutsALongNameToWhatTheSavePayloadCarries() throws InterruptedException {
        ServerPlayer op = RecipePayloads.operator();
        PacketDistributor.sendToServer(new PacketOpenAnvilGui(-1));
        ContainerAnvilRecipes menu = (ContainerAnvilRecipes) op.containerMenu;
        menu.recipe.setItem(0, new ItemStack(Items.IRON_INGOT));
        menu.recipe.setItem(1, new ItemStack(Items.STICK));
        menu.recipe.setItem(2, new ItemStack(Items.IRON_SWORD));
        GuiNpcAnvilRecipes screen = new GuiNpcAnvilRecipes(menu, op.getInventory(), Component.empty());
        TestHost.client(op).setScreen(screen);
        try {
            // Field 30 gets a 70-character name and button 2 saves it. The stored name keeps the
            // first 64 characters.
            screen.getTextField(30).setValue("x".repeat(70));
            TestHost.press(screen.getButton(2));
            assertEquals("x".repeat(64), AnvilRecipeRegistry.list(op.registryAccess()).get(0).name);
            // Opened with nothing selected, the editor picks the first recipe and shows its cost.
            GuiNpcAnvilRecipes reopened = new GuiNpcAnvilRecipes(menu, op.getInventory(), Component.empty());
            TestHost.client(op).setScreen(reopened);
            assertEquals(String.valueOf(AnvilClientData.get().get(0).expCost), reopened.getTextField(31).getValue());
            assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
        } finally {
            // The client is closed in finally so that a failed assertion does not leave a screen
            // open for later tests.
            TestHost.closeClient();
        }
    }

    @Test
    void playerWithoutPermissionIsRefused() {
        ServerPlayer op = RecipePayloads.operator();
        ServerPlayer plain = TestHost.player(op.server, "Plain", 0);
        // From here on, payloads are sent as the player without permission.
        PacketDistributor.clientPlayer = plain;
        PacketDistributor.sendToServer(new PacketOpenAnvilGui(-1));
        // The menu is unchanged, so the open payload was refused.
        assertEquals(plain.inventoryMenu, plain.containerMenu);
        // The menu is opened directly, around the refused open, so that the save handler's own
        // permission check is what the empty registry proves.
        plain.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, p) -> new ContainerAnvilRecipes(id, inv, -1),
                net.minecraft.network.chat.Component.empty()));
        ((ContainerAnvilRecipes) plain.containerMenu).recipe.setItem(0, new ItemStack(Items.STONE));
        ((ContainerAnvilRecipes) plain.containerMenu).recipe.setItem(1, new ItemStack(Items.STONE));
        ((ContainerAnvilRecipes) plain.containerMenu).recipe.setItem(2, new ItemStack(Items.STONE));
        PacketDistributor.sendToServer(new PacketAnvilSave(-1, "x", 1, false, false, new CompoundTag()));
        assertTrue(AnvilRecipeRegistry.list(op.registryAccess()).isEmpty());
    }
}

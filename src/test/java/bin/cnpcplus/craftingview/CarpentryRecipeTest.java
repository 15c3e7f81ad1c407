/*
 * Checks carpentry recipes across server and client: the operator-only list request answered in
 * chunks, updates broadcast per recipe on save and delete, filling a workbench grid from a recipe
 * id with production reported on take, and the stream codec round trip. sticks saves through
 * RecipeController.instance, so each test constructs a controller first. Where a test constructs a
 * second controller, that one stands for the client's, as the tests' own comments say.
 */
package bin.cnpcplus.craftingview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import bin.cnpcplus.craftingview.network.PacketCarpentryRecipe;
import bin.cnpcplus.craftingview.network.PacketCarpentryRequestList;
import bin.cnpcplus.craftingview.network.PacketFillCraftingGrid;
import bin.cnpcplus.recipe.RecipeGlobalBootstrap;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;
import noppes.npcs.packets.client.PacketSync;

import org.junit.jupiter.api.Test;

import top.symebex.craftingview.RecipePayloads;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.smithing.SmithingSerializers;
import top.symebex.testhost.TestHost;

class CarpentryRecipeTest {
    // Two planks over each other make four sticks.
    private static RecipeCarpentry recipe(String name) {
        RecipeCarpentry recipe = new RecipeCarpentry(1, 2,
                NonNullList.of(Ingredient.EMPTY, Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)),
                new ItemStack(Items.STICK, 4));
        recipe.name = name;
        // The client-side checks read only the list returned by
        // RecipeAccess.getGlobalRecipes(true).
        recipe.isGlobal = true;
        return recipe;
    }

    private static RecipeCarpentry sticks(String name) {
        return RecipeController.instance.saveRecipe(recipe(name));
    }

    @Test
    void operatorsGetTheListInChunksOfElevenThatReplaceTheClientListAtTheEnd() {
        ServerPlayer op = RecipePayloads.operator();
        new RecipeController();
        for (int i = 0; i < 12; i++) sticks("r" + i);
        PacketDistributor.clientPlayer = TestHost.player(op.server, "Plain", 0);
        PacketDistributor.sendToServer(new PacketCarpentryRequestList(true));
        // A non-operator's request must produce no PacketSync at all.
        assertTrue(TestHost.sent(PacketSync.class).isEmpty());
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new PacketCarpentryRequestList(true));
        List<PacketSync> chunks = TestHost.sent(PacketSync.class);
        // Twelve recipes in chunks of eleven give one full chunk of 11 and a last chunk of 1.
        assertEquals(2, chunks.size());

        // The client's own controller gets the list only once the last chunk is in.
        new RecipeController();
        chunks.get(0).handle();
        // After only the first chunk the client list is still empty; the whole list is replaced
        // only when the last chunk arrives.
        assertTrue(RecipeAccess.getGlobalRecipes(true).isEmpty());
        chunks.get(1).handle();
        assertEquals(12, RecipeAccess.getGlobalRecipes(true).size());
    }

    @Test
    void savingAndRemovingOnTheServerUpdatesEveryClientList() {
        ServerPlayer op = RecipePayloads.operator();
        ServerPlayer plain = TestHost.player(op.server, "Plain", 0);
        RecipeController server = new RecipeController();
        // The client's own controller; the server's is held above.
        new RecipeController();
        RecipeCarpentry recipe = server.saveRecipe(recipe("sticks"));
        ResourceLocation id = RecipeController.key(recipe);
        // The plain player is no operator yet still receives the saved recipe, so updates go to
        // every player.
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s.player() == plain && s.payload() instanceof PacketCarpentryRecipe));
        RecipeView view = RecipeAccess.getGlobalRecipes(true).get(0);
        assertEquals(id, view.id);
        assertEquals("sticks", view.name);
        // Index 1 holds the second of the two plank ingredients.
        assertTrue(view.getCraftingItem(1).is(Items.OAK_PLANKS));
        server.delete(recipe.id);
        // Deleting on the server empties the client list with no request from the client in
        // between.
        assertTrue(RecipeAccess.getGlobalRecipes(true).isEmpty());
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void fillingTheWorkbenchGridLaysOutTheRecipeAndTakingItReportsItsId() {
        ServerPlayer op = RecipePayloads.operator();
        new RecipeController();
        ResourceLocation id = RecipeController.key(sticks("sticks"));
        // The bootstrap puts the saved global recipe into the server's recipe manager, where the
        // workbench fill finds it by id.
        RecipeGlobalBootstrap.onServerStarted(new ServerStartedEvent(op.server));
        op.getInventory().add(new ItemStack(Items.OAK_PLANKS, 3));
        op.openMenu(new SimpleMenuProvider((c, inv, p) -> new CraftingMenu(c, inv,
                ContainerLevelAccess.create(op.level(), BlockPos.ZERO)), Component.empty()));
        // Events are collected from here on, so after the take the last entry is the newest one.
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);

        PacketDistributor.sendToServer(new PacketFillCraftingGrid(id));
        CraftingMenu menu = (CraftingMenu) op.containerMenu;
        assertTrue(menu.getSlot(1).getItem().is(Items.OAK_PLANKS));
        assertTrue(menu.getSlot(4).getItem().is(Items.OAK_PLANKS));
        // Of the three planks, one went to slot 1 and one to slot 4, the top and middle of the
        // grid's left column, which leaves one in the inventory.
        assertEquals(1, op.getInventory().countItem(Items.OAK_PLANKS));
        ItemStack result = menu.getSlot(0).getItem();
        assertEquals(4, result.getCount());
        menu.getSlot(0).onTake(op, result);
        assertEquals(id.toString(), produced.get(produced.size() - 1).getRecipeId());
        assertEquals("workbench", produced.get(produced.size() - 1).getStation());
    }

    @Test
    void carpentrySerializerReadsBackWhatItWrote() {
        ServerPlayer op = RecipePayloads.operator();
        new RecipeController();
        RecipeCarpentry recipe = sticks("sticks");
        // A non-default availability value makes the round trip cover that field too.
        recipe.availability.minPlayerLevel = 3;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), op.registryAccess());
        SmithingSerializers.CARPENTRY.get().streamCodec().encode(buf, recipe);
        RecipeCarpentry back = SmithingSerializers.CARPENTRY.get().streamCodec().decode(buf);
        // Comparing the NBT forms checks every stored field at once, the name and availability
        // included.
        assertEquals(recipe.writeNBT(op.registryAccess()), back.writeNBT(op.registryAccess()));
    }
}

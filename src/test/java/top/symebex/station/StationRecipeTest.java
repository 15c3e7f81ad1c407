/*
 * Tests station recipes of three kinds: index 0 grindstone, 1 brewing, 2 campfire, named by
 * StationRecipes.KINDS. StationPacket operations go through the server as the client player: 0
 * opens the editor menu, 3 saves, 2 selects and 4 deletes. The send helper then runs server tasks
 * until the kind's saving flag drops. Other tests put recipes straight into the server catalogue
 * and check matching, availability, the vanilla grindstone and brewing stand, and the production
 * events they post.
 */
package top.symebex.station;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomNpcs;

import org.junit.jupiter.api.Test;

import top.symebex.craftingview.RecipePayloads;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.testhost.TestHost;

class StationRecipeTest {
    // Container slots 0-3 are inputs and 4-6 outputs: a grindstone, a brewing and a campfire recipe.
    private static final ItemStack[][] SLOTS = {
        {new ItemStack(Items.STICK), new ItemStack(Items.FLINT), ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.ARROW)},
        {new ItemStack(Items.POTION), ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.NETHER_WART), new ItemStack(Items.GLASS_BOTTLE)},
        {new ItemStack(Items.BEEF), ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.COOKED_BEEF)},
    };

    /**
     * Only the id and the name travel in the packet's metadata tag; the name is the kind's name,
     * e.g. "grindstone" for kind 0.
     */
    private static void send(int operation, int kind, int id) {
        StationRecipe meta = new StationRecipe();
        meta.id = id;
        meta.name = StationRecipes.KINDS[kind];
        PacketDistributor.sendToServer(new StationPacket(operation, kind, meta.saveMetadata(PacketDistributor.clientPlayer.registryAccess())));
        // Saves and deletes finish on the server thread once the file is written.
        for (long end = System.nanoTime() + 5_000_000_000L; StationRecipes.saving[kind] && System.nanoTime() < end; ) {
            // The server's queued tasks run on the test thread, so the completions run here.
            PacketDistributor.clientPlayer.server.runAllTasks();
        }
    }

    @Test
    void operatorOpensSelectsSavesAndDeletesEachKind() {
        ServerPlayer op = RecipePayloads.operator();
        PacketDistributor.clientPlayer = TestHost.player(op.server, "Plain", 0);
        // A plain player's open request for kind 0 leaves their menu unchanged.
        PacketDistributor.sendToServer(new StationPacket(0, 0, new CompoundTag()));
        assertFalse(PacketDistributor.clientPlayer.containerMenu instanceof StationMenu);
        PacketDistributor.clientPlayer = op;
        for (int kind = 0; kind < 3; kind++) {
            PacketDistributor.sendToServer(new StationPacket(0, kind, new CompoundTag()));
            StationMenu menu = assertInstanceOf(StationMenu.class, op.containerMenu);
            // Copies keep the SLOTS stacks unchanged for the item checks at 167 and 172.
            for (int slot = 0; slot < 5; slot++) menu.recipe.setItem(slot, SLOTS[kind][slot].copy());
            // Id -1 saves a new recipe from the menu's slots.
            send(3, kind, -1);

            assertTrue(new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/recipes/" + StationRecipes.KINDS[kind] + "/recipes.dat").isFile());
            // The client mirror, keyed by kind, holds the saved recipe first; each pass ends with
            // that kind empty again.
            StationRecipe saved = StationRecipes.CLIENT.get(kind).get(0);
            assertEquals(StationRecipes.KINDS[kind], saved.name);
            assertTrue(saved.outputs[0].is(SLOTS[kind][4].getItem()));
            // Saving also selects the new recipe in the open menu.
            assertEquals(saved.id, menu.selected);

            // With the slots cleared, the arrow, bottle or cooked beef found in slot 4 after the
            // select shows the selection refilled them.
            menu.recipe.removeAllItems();
            send(2, kind, saved.id);
            assertTrue(menu.recipe.getItem(4).is(SLOTS[kind][4].getItem()));
            send(4, kind, saved.id);
            // A delete clears both the client mirror and the server catalogue of that kind.
            assertTrue(StationRecipes.CLIENT.get(kind).isEmpty());
            assertTrue(StationRecipes.catalogue(kind).isEmpty());
        }
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void findAndAcceptsMatchSavedInputsAndHonourAvailability() {
        ServerPlayer player = RecipePayloads.operator();
        StationRecipe open = new StationRecipe();
        open.id = 1;
        open.shapeless = true;
        // open is shapeless: stick and flint make an arrow in any order.
        open.inputs[0] = new ItemStack(Items.STICK);
        open.inputs[1] = new ItemStack(Items.FLINT);
        open.outputs[0] = new ItemStack(Items.ARROW);
        StationRecipe locked = open.copy();
        locked.id = 2;
        locked.inputs[1] = new ItemStack(Items.FEATHER);
        // locked differs in its second input and requires player level 5.
        locked.availability.minPlayerLevel = 5;
        StationRecipes.catalogue(0).put(1, open);
        StationRecipes.catalogue(0).put(2, locked);

        // Flint then stick still finds open, because it is shapeless.
        assertSame(open, StationRecipes.find(0, new ItemStack[]{new ItemStack(Items.FLINT), new ItemStack(Items.STICK)}, player));
        assertNull(StationRecipes.find(0, new ItemStack[]{new ItemStack(Items.STONE), new ItemStack(Items.STICK)}, player));
        // Stick and feather are locked's inputs, but its availability keeps find from returning
        // it.
        assertNull(StationRecipes.find(0, new ItemStack[]{new ItemStack(Items.STICK), new ItemStack(Items.FEATHER)}, player));
        // Off the server thread group accepts reads the client's mirror.
        StationRecipes.CLIENT.put(0, List.of(open, locked));
        // Flint is accepted in slot 0 though the recipes list it second; stone is in neither
        // recipe.
        assertTrue(StationRecipes.accepts(0, 0, new ItemStack(Items.FLINT), false));
        assertFalse(StationRecipes.accepts(0, 0, new ItemStack(Items.STONE), false));

        // In the grindstone: the result shows, taking it uses the inputs and reports production.
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);
        GrindstoneMenu grindstone = new GrindstoneMenu(3, player.getInventory(), ContainerLevelAccess.create(player.level(), BlockPos.ZERO));
        // Two flint are placed, so the count of 1 at 211 shows a single craft took exactly one.
        grindstone.getSlot(0).set(new ItemStack(Items.FLINT, 2));
        grindstone.getSlot(1).set(new ItemStack(Items.STICK));
        assertTrue(grindstone.getSlot(2).getItem().is(Items.ARROW));
        grindstone.getSlot(2).onTake(player, grindstone.getSlot(2).getItem());
        assertEquals(1, grindstone.getSlot(0).getItem().getCount());
        assertEquals("grindstone", produced.get(produced.size() - 1).getStation());
        // The remaining flint with a feather would be locked's inputs, but availability leaves the
        // result empty.
        grindstone.getSlot(1).set(new ItemStack(Items.FEATHER));
        assertTrue(grindstone.getSlot(2).getItem().isEmpty());
    }

    @Test
    void brewingStandBrewsTheRecipeOnlyWhenItsOperatorMayUseIt() {
        ServerPlayer op = RecipePayloads.operator();
        StationRecipe recipe = new StationRecipe();
        recipe.id = 4;
        // Each phase below runs three server ticks against this time of 2.
        recipe.time = 2;
        recipe.inputs[0] = new ItemStack(Items.POTION);
        recipe.inputs[3] = new ItemStack(Items.NETHER_WART);
        recipe.outputs[0] = new ItemStack(Items.GLASS_BOTTLE);
        // The minimum of 5 lets the first three ticks fail and the later ones succeed once the
        // level is raised.
        recipe.availability.minPlayerLevel = 5;
        StationRecipes.catalogue(1).put(4, recipe);
        BlockState state = Blocks.BREWING_STAND.defaultBlockState();
        BrewingStandBlockEntity stand = new BrewingStandBlockEntity(BlockPos.ZERO, state);
        stand.setLevel(op.level());
        // Opening the stand makes the player its operator, whose availability counts.
        op.containerMenu = stand.createMenu(5, op.getInventory(), op);
        stand.setItem(0, new ItemStack(Items.POTION));
        stand.setItem(3, new ItemStack(Items.NETHER_WART));
        // Blaze powder in slot 4 fuels the stand; slot 3 holds the wart.
        stand.setItem(4, new ItemStack(Items.BLAZE_POWDER));
        for (int i = 0; i < 3; i++) BrewingStandBlockEntity.serverTick(op.level(), BlockPos.ZERO, state, stand);
        // The potion stays because the operator's level is below 5.
        assertTrue(stand.getItem(0).is(Items.POTION));

        // Level 5 is enough, so the minimum is inclusive.
        op.experienceLevel = 5;
        for (int i = 0; i < 3; i++) BrewingStandBlockEntity.serverTick(op.level(), BlockPos.ZERO, state, stand);
        assertTrue(stand.getItem(0).is(Items.GLASS_BOTTLE));
        // The wart was used up by the brew.
        assertTrue(stand.getItem(3).isEmpty());
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);
        // Taking the bottle through the menu's slot 0 posts the production event with recipe id
        // "4".
        op.containerMenu.getSlot(0).onTake(op, stand.getItem(0));
        assertEquals("4", produced.get(produced.size() - 1).getRecipeId());
    }
}

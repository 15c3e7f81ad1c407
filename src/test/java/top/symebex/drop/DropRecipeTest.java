/*
 * Covers drop recipes, where items tossed into one block combine into a result. The first test
 * drives the editor: main-menu button 104 opens ContainerDropRecipes, and PacketDropSave stores
 * the stacks placed in its slots together with the metadata sent. PacketDropSelect loads a stored
 * recipe back as preview stacks, and PacketDropRemove deletes it, with DropClientData following
 * each change. The second test creates a recipe directly and posts one level tick, which consumes
 * the matching item entities in a block, spawns the result there and posts an ItemProductionEvent.
 */
package top.symebex.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.CustomNpcs;
import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;

import org.junit.jupiter.api.Test;

import top.symebex.craftingview.RecipePayloads;
import top.symebex.drop.client.DropClientData;
import top.symebex.drop.network.*;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.testhost.TestHost;

class DropRecipeTest {
    @Test
    void mainMenuButtonOpensTheEditorThatSavesSelectsAndRemovesForOperatorsOnly() {
        ServerPlayer op = RecipePayloads.operator();
        GuiNPCGlobalMainMenu main = new GuiNPCGlobalMainMenu(null);
        main.init();
        main.getButton(104).onPress();
        ContainerDropRecipes menu = assertInstanceOf(ContainerDropRecipes.class, op.containerMenu);
        DropRecipeData meta = new DropRecipeData();
        meta.name = "blade";
        // Slot 0 is the first input and slot 4 the output; the save packet carries only metadata,
        // so the stacks come from the open menu.
        menu.recipe.setItem(0, new ItemStack(Items.IRON_INGOT, 2));
        menu.recipe.setItem(4, new ItemStack(Items.IRON_SWORD));
        // One input is not a recipe.
        PacketDistributor.sendToServer(new PacketDropSave(meta.toMetadataNBT(op.registryAccess())));
        assertTrue(DropRecipeRegistry.list().isEmpty());
        menu.recipe.setItem(1, new ItemStack(Items.STICK));
        PacketDistributor.sendToServer(new PacketDropSave(meta.toMetadataNBT(op.registryAccess())));
        DropRecipeData saved = DropRecipeRegistry.list().get(0);
        // Disk writes are waited on before the file is checked.
        DropRecipeRegistry.awaitDiskPending();
        assertTrue(new File(CustomNpcs.Dir, "drop_recipes.dat").isFile());
        assertEquals("blade", DropClientData.get().get(0).name);
        // The client copy keeps stack sizes, here the 2 ingots.
        assertEquals(2, DropClientData.get().get(0).inputs[0].getCount());

        menu.recipe.removeAllItems();
        PacketDistributor.sendToServer(new PacketDropSelect(saved.id));
        // Selecting refills the slots cleared just above from the stored recipe.
        assertTrue(menu.getOutput().is(Items.IRON_SWORD));
        assertTrue(menu.getInput(1).is(Items.STICK));
        // The selected recipe's stacks are preview copies that neither a click nor a double-click gathers.
        menu.clicked(4, 0, ClickType.PICKUP, op);
        assertTrue(menu.getCarried().isEmpty());
        menu.setCarried(new ItemStack(Items.STICK));
        // Slot 10 is double-clicked with a stick carried; the count staying at 1 shows that the
        // preview stick in slot 1 was not gathered.
        menu.clicked(10, 0, ClickType.PICKUP_ALL, op);
        assertEquals(1, menu.getCarried().getCount());

        ServerPlayer plain = TestHost.player(op.server, "Plain", 0);
        PacketDistributor.clientPlayer = plain;
        // A player at level 0 cannot open the editor.
        PacketDistributor.sendToServer(new PacketOpenDropGui(-1));
        assertFalse(plain.containerMenu instanceof ContainerDropRecipes);
        PacketDistributor.clientPlayer = op;
        PacketDistributor.sendToServer(new PacketDropRemove(saved.id));
        assertTrue(DropRecipeRegistry.list().isEmpty());
        assertTrue(DropClientData.get().isEmpty());
        // The message lists any failures the distributor recorded.
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    /**
     * Drops the stack as the player would, then puts it on the ground at the centre of the block
     * so that it counts as landed there.
     */
    private static ItemEntity toss(ServerPlayer player, ItemStack stack, BlockPos at) {
        ItemEntity item = player.drop(stack, true);
        item.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        item.setOnGround(true);
        return item;
    }

    @Test
    void tossedItemsLandingInOneBlockCombineIntoTheRecipeOutput() {
        ServerPlayer op = RecipePayloads.operator();
        DropRecipeData recipe = new DropRecipeData();
        recipe.inputs[0] = new ItemStack(Items.IRON_INGOT, 2);
        recipe.inputs[1] = new ItemStack(Items.STICK);
        recipe.result = new ItemStack(Items.IRON_SWORD);
        DropRecipeRegistry.create(op.registryAccess(), recipe);
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);

        BlockPos here = new BlockPos(3, 64, 3);
        // These are 3 ingots for a recipe that needs 2, so 1 is left over below.
        ItemEntity ingots = toss(op, new ItemStack(Items.IRON_INGOT, 3), here);
        ItemEntity stick = toss(op, new ItemStack(Items.STICK), here);
        BlockPos there = new BlockPos(9, 64, 9);
        ItemEntity dirt = toss(op, new ItemStack(Items.DIRT), there);
        ItemEntity stone = toss(op, new ItemStack(Items.STONE, 2), there);
        // One post-tick of the level is enough to combine the items.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, op.serverLevel()));

        assertEquals(1, ingots.getItem().getCount());
        assertTrue(stick.isRemoved());
        assertTrue(op.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(here)).stream()
                .anyMatch(e -> e.getItem().is(Items.IRON_SWORD)));
        assertEquals(1, produced.size());
        assertEquals("drop", produced.get(0).getStation());
        // The event names the station "drop" and gives the recipe's id as a string.
        assertEquals(Integer.toString(recipe.id), produced.get(0).getRecipeId());
        // Items that match no recipe stay as they landed.
        assertFalse(dirt.isRemoved() || stone.isRemoved());
        assertEquals(2, stone.getItem().getCount());
    }
}

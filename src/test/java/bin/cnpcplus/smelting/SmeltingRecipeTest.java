/*
 * Checks custom smelting recipes end to end. The editor screen and PacketSmeltingAction packets
 * save, list, select and remove recipes, and only for operators. Stored recipes are injected into
 * the recipe manager as a smelting entry plus blasting or smoking entries, both on server start
 * and after a datapack sync. The furnace burns the recipe's own fuel and cooks only when the
 * player operating it meets the recipe's minimum level. SmeltingRecipeRegistry, SmeltingClientData
 * and PacketDistributor are static, so operator() flushes the registry and empties the client
 * list, and the client is closed after each test.
 */
package bin.cnpcplus.smelting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bin.cnpcplus.smelting.client.SmeltingScreen;
import bin.cnpcplus.smelting.network.PacketSmeltingAction;
import bin.cnpcplus.smelting.network.PacketSmeltingSync;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.mainmenu.GuiNPCGlobalMainMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import top.symebex.client.gui.ButtonFeedback;
import top.symebex.craftingview.RecipePayloads;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.testhost.TestHost;

class SmeltingRecipeTest {
    @AfterEach
    void leaveClient() {
        TestHost.closeClient();
    }

    // A fresh server whose operator is the client; the host's mod registered the menu, the
    // bootstrap and the payloads.
    private static ServerPlayer operator() {
        ServerPlayer op = RecipePayloads.operator();
        SmeltingRecipeRegistry.flush();
        // An empty client list, so any entry found later came from a sync within this test.
        SmeltingClientData.set(List.of(), -1);
        return op;
    }

    private static PacketSmeltingAction action(int action, int id) {
        // Only the action and the recipe id vary in these tests; the other fields stay fixed.
        return new PacketSmeltingAction(action, id, "x", 200.0F, 0, false, false, false, false);
    }

    // Flint cooks into an arrow in 2 ticks, burning paper; blasting allowed, smoking not.
    private static SmeltingRecipeData store(MinecraftServer server, int minPlayerLevel) {
        SmeltingRecipeData d = new SmeltingRecipeData();
        d.name = "arrow";
        d.input = new ItemStack(Items.FLINT);
        d.fuel = new ItemStack(Items.PAPER);
        d.output = new ItemStack(Items.ARROW, 2);
        d.cookTime = 2.0F;
        d.blastAllowed = true;
        // Zero lets any player cook the recipe; the furnace test raises it to 5.
        d.availability.minPlayerLevel = minPlayerLevel;
        SmeltingRecipeRegistry.save(server.registryAccess(), d);
        return d;
    }

    private static ResourceLocation id(String type, int id) {
        // Injected recipes are keyed as symebex:<type>/<id>, e.g. symebex:blasting/3 for recipe 3.
        return ResourceLocation.fromNamespaceAndPath("symebex", type + "/" + id);
    }

    @Test
    void editorSavesListsAndRemovesForOperatorsOnly() throws Exception {
        ServerPlayer op = operator();
        ServerPlayer plain = TestHost.player(op.server, "Plain", 0);
        GuiNPCGlobalMainMenu main = new GuiNPCGlobalMainMenu(null);
        main.init();
        // Button 101 of the global main menu opens the smelting editor for the client player, here
        // the operator.
        main.getButton(101).onPress();
        ContainerSmeltingRecipes menu = assertInstanceOf(ContainerSmeltingRecipes.class, op.containerMenu);
        assertSame(SmeltingMenus.TYPE, menu.getType());
        Minecraft mc = Minecraft.getInstance();
        // The screen needs a client level before it can be shown.
        mc.level = new ClientLevel(new ClientPacketListener(mc, op.getGameProfile(), op.server.registryAccess(), null), Level.OVERWORLD);
        SmeltingScreen screen = new SmeltingScreen(menu, op.getInventory(), Component.empty());
        mc.setScreen(screen);
        // Slot 0 takes the fuel, 1 the input and 2 the output, matching the paper, flint and arrow
        // of the stored recipe checked below.
        menu.recipe.setItem(0, new ItemStack(Items.PAPER));
        menu.recipe.setItem(1, new ItemStack(Items.FLINT));
        menu.recipe.setItem(2, new ItemStack(Items.ARROW));
        screen.getTextField(30).setValue("arrow");
        // Clicks on the editor wait out their pressed feedback; finishing it runs them now.
        screen.getButton(14).onPress();
        ButtonFeedback.finish(screen.getWrapper());
        // After these two presses the stored recipe has blasting allowed and smoking not, as the
        // asserts below show.
        screen.getButton(12).onPress();
        ButtonFeedback.finish(screen.getWrapper());

        // Flushing puts the save on disk before the file check.
        SmeltingRecipeRegistry.flush();
        assertTrue(Files.isRegularFile(SmeltingRecipeRegistry.file()));
        SmeltingRecipeData saved = SmeltingRecipeRegistry.list(op.server.registryAccess()).get(0);
        assertEquals("arrow", saved.name);
        assertTrue(saved.fuel.is(Items.PAPER) && saved.blastAllowed && !saved.smokerAllowed);
        // blastAllowed gives the recipe a blasting entry under its id.
        assertTrue(op.server.getRecipeManager().byKey(id("blasting", saved.id)).isPresent());
        // Every player got the list; the editor shows the stored recipe.
        assertTrue(PacketDistributor.SENT.stream().anyMatch(s -> s.player() == plain && s.payload() instanceof PacketSmeltingSync));
        // Scroll entries read "<id> <name>".
        assertEquals(saved.id + " arrow", screen.getScroll(0).getSelected());
        SmeltingClientData.set(List.of(), -1);
        // With the client list cleared, a LIST request must refill it from the server.
        PacketDistributor.sendToServer(action(PacketSmeltingAction.LIST, -1));
        assertEquals("arrow", SmeltingClientData.get().get(0).name);
        // The selected recipe's stacks are preview copies that no click takes.
        PacketDistributor.sendToServer(action(PacketSmeltingAction.SELECT, saved.id));
        menu.clicked(2, 0, ClickType.PICKUP, op);
        // Clicking the output slot picks nothing up, so the preview stack stays in place.
        assertTrue(menu.getCarried().isEmpty());

        // A player below level 2 is refused, even with the editor open.
        PacketDistributor.clientPlayer = plain;
        plain.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ContainerSmeltingRecipes(id, inventory, -1), Component.empty()));
        ((ContainerSmeltingRecipes) plain.containerMenu).recipe.setItem(1, new ItemStack(Items.STONE));
        ((ContainerSmeltingRecipes) plain.containerMenu).recipe.setItem(2, new ItemStack(Items.STONE));
        PacketDistributor.sendToServer(action(PacketSmeltingAction.SAVE, -1));
        PacketDistributor.sendToServer(action(PacketSmeltingAction.REMOVE, saved.id));
        // Neither the plain player's save nor its remove took effect, so the operator's recipe is
        // still the only one.
        assertEquals(1, SmeltingRecipeRegistry.list(op.server.registryAccess()).size());

        PacketDistributor.clientPlayer = op;
        // Pressed as the operator, button 11 removes the recipe: the registry, the client list and
        // the injected smelting entry are all emptied.
        screen.getButton(11).onPress();
        ButtonFeedback.finish(screen.getWrapper());
        assertTrue(SmeltingRecipeRegistry.list(op.server.registryAccess()).isEmpty());
        assertTrue(SmeltingClientData.get().isEmpty());
        assertFalse(op.server.getRecipeManager().byKey(id("smelting", saved.id)).isPresent());
        assertTrue(PacketDistributor.FAILURES.isEmpty(), PacketDistributor.FAILURES::toString);
    }

    @Test
    void bootstrapPutsTheStoredRecipesIntoTheRecipeManagerAndSendsTheList() {
        ServerPlayer op = operator();
        SmeltingRecipeData d = store(op.server, 0);
        // Posting the start event runs the bootstrap, which injects the stored recipe.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(op.server));
        RecipeHolder<?> smelting = op.server.getRecipeManager().byKey(id("smelting", d.id)).orElseThrow();
        assertTrue(smelting.value().getResultItem(op.registryAccess()).is(Items.ARROW));
        assertTrue(op.server.getRecipeManager().byKey(id("blasting", d.id)).isPresent());
        // smokerAllowed was left false, so no smoking entry exists.
        assertFalse(op.server.getRecipeManager().byKey(id("smoking", d.id)).isPresent());

        // A reload replaces the manager's recipes; the sync after it puts them back and sends the list.
        op.server.getRecipeManager().replaceRecipes(List.of());
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(op.server.getPlayerList(), null));
        assertTrue(op.server.getRecipeManager().byKey(id("smelting", d.id)).isPresent());
        assertEquals(d.id, SmeltingClientData.get().get(0).id);
        // Stopping the server leaves the registry file written.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(op.server));
        assertTrue(Files.isRegularFile(SmeltingRecipeRegistry.file()));
    }

    @Test
    void recipeWithoutFuelOfItsOwnBurnsOrdinaryFuel() {
        ServerPlayer op = operator();
        SmeltingRecipeData d = store(op.server, 0);
        // Saving again with an empty fuel replaces the stored recipe, and injectAll then
        // re-injects it.
        d.fuel = ItemStack.EMPTY;
        SmeltingRecipeRegistry.save(op.server.registryAccess(), d);
        SmeltingRecipeBootstrap.injectAll(op.server);
        FurnaceBlockEntity furnace = new FurnaceBlockEntity(BlockPos.ZERO, Blocks.FURNACE.defaultBlockState());
        furnace.setLevel(op.level());
        furnace.setItem(0, new ItemStack(Items.FLINT));
        furnace.setItem(1, new ItemStack(Items.COAL));
        // Three ticks suffice for the two-tick cook time.
        for (int i = 0; i < 3; i++) FurnaceBlockEntity.serverTick(op.level(), BlockPos.ZERO, furnace.getBlockState(), furnace);
        assertTrue(furnace.getItem(2).is(Items.ARROW));
    }

    @Test
    void furnaceBurnsTheRecipeFuelAndCooksOnlyForPermittedOperators() {
        ServerPlayer op = operator();
        // The minimum level is 5, while the operator starts at level 0.
        SmeltingRecipeData d = store(op.server, 5);
        SmeltingRecipeBootstrap.injectAll(op.server);
        FurnaceBlockEntity furnace = new FurnaceBlockEntity(BlockPos.ZERO, Blocks.FURNACE.defaultBlockState());
        furnace.setLevel(op.level());
        // Opening the furnace makes the player its operator, whose availability counts.
        op.containerMenu = furnace.createMenu(5, op.getInventory(), op);
        furnace.setItem(0, new ItemStack(Items.STONE));
        // Stone matches no custom recipe, so null leaves coal to the ordinary burn rules.
        assertNull(SmeltingFuelRules.customBurnTime(furnace, new ItemStack(Items.COAL), false));
        furnace.setItem(0, new ItemStack(Items.FLINT));
        // Paper burns for 2 ticks under this recipe.
        assertEquals(2, SmeltingFuelRules.customBurnTime(furnace, new ItemStack(Items.PAPER), false));
        // Generic fuel is off for this recipe, so coal does not burn.
        assertEquals(0, SmeltingFuelRules.customBurnTime(furnace, new ItemStack(Items.COAL), false));
        // The recipe's own fuel is accepted into the fuel slot.
        assertTrue(furnace.canPlaceItem(1, new ItemStack(Items.PAPER)));

        furnace.setItem(1, new ItemStack(Items.PAPER));
        for (int i = 0; i < 3; i++) FurnaceBlockEntity.serverTick(op.level(), BlockPos.ZERO, furnace.getBlockState(), furnace);
        // The operator is still below level 5, so nothing cooks.
        assertTrue(furnace.getItem(2).isEmpty());
        op.experienceLevel = 5;
        for (int i = 0; i < 3; i++) FurnaceBlockEntity.serverTick(op.level(), BlockPos.ZERO, furnace.getBlockState(), furnace);
        assertTrue(furnace.getItem(2).is(Items.ARROW));
        // The one piece of paper has been burnt.
        assertTrue(furnace.getItem(1).isEmpty());

        // Taking the output reports it as this recipe's furnace production.
        List<ItemProductionEvent> produced = TestHost.posted(ItemProductionEvent.class);
        var slot = op.containerMenu.getSlot(2);
        slot.onTake(op, slot.remove(2));
        assertEquals("furnace", produced.get(produced.size() - 1).getStation());
        // The recipe id is reported as a string.
        assertEquals(d.id + "", produced.get(produced.size() - 1).getRecipeId());
    }
}

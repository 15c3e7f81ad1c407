package bin.cnpcplus.craftingview.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.containers.ContainerCarpentryBench;
import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import top.symebex.craftingview.RecipeAvailability;

/**
 * Client -> Server: lay out a carpentry recipe in the open grid from the player's inventory. The
 * workbench takes the global recipes on its 3x3 grid, the carpentry bench the anvil ones on 4x4.
 */
public record PacketFillCraftingGrid(ResourceLocation recipeId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PacketFillCraftingGrid> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.parse("symebex:fill_crafting_grid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketFillCraftingGrid> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> buf.writeResourceLocation(pkt.recipeId),
                    buf -> new PacketFillCraftingGrid(buf.readResourceLocation()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketFillCraftingGrid pkt, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || RecipeController.instance == null) return;
            AbstractContainerMenu menu = player.containerMenu;
            boolean bench = menu instanceof ContainerCarpentryBench;
            if (!bench && !(menu instanceof CraftingMenu)) return;
            int size = bench ? 4 : 3;
            RecipeCarpentry recipe = (bench ? RecipeController.instance.anvilRecipes
                    : RecipeController.instance.globalRecipes).get(pkt.recipeId);
            if (recipe == null || !recipe.canCraftInDimensions(size, size)
                    || !RecipeAvailability.allows(recipe.availability, player)) return;
            Inventory inventory = player.getInventory();
            // Menu slot 0 is the result and the grid follows row by row. What lies in the grid
            // goes back to the inventory first, so the cells hold only what the recipe asks.
            for (int i = 1; i <= size * size; i++) {
                ItemStack old = menu.getSlot(i).getItem();
                menu.getSlot(i).set(ItemStack.EMPTY);
                if (!old.isEmpty()) inventory.placeItemBackInInventory(old);
            }
            // One item per pattern cell, from the first inventory stack it accepts; a cell with no
            // such stack stays empty.
            for (int y = 0; y < recipe.getHeight(); y++) {
                for (int x = 0; x < recipe.getWidth(); x++) {
                    Ingredient need = recipe.getIngredients().get(y * recipe.getWidth() + x);
                    for (int slot = 0; slot < inventory.items.size() && !need.isEmpty(); slot++) {
                        if (need.test(inventory.items.get(slot))) {
                            menu.getSlot(1 + y * size + x).set(inventory.removeItem(slot, 1));
                            break;
                        }
                    }
                }
            }
            menu.broadcastChanges();
        });
    }
}

/*
 * Builds the menu used to edit one station kind's recipe template, on both server and client. A
 * seven-slot container holds the template: slots 0–3 are inputs and 4–6 are outputs. Only the
 * slots the kind uses are shown above the player inventory. select loads a catalogue entry into
 * the container and records catalogue copies in preview. clicked clears that flag for any template
 * slot the player touches, and removed empties the container on the server when the menu closes.
 */
package top.symebex.station;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StationMenu extends AbstractContainerMenu {
    /**
     * Creates the menu type inside the registry event and stores it in TYPE; both constructors
     * pass TYPE to super, so menus can only be built after this has run.
     */
    public static void register(RegisterEvent event) {
        event.register(BuiltInRegistries.MENU.key(), helper -> {
            TYPE = new MenuType<>((IContainerFactory<StationMenu>) StationMenu::new, FeatureFlags.VANILLA_SET);
            helper.register(ResourceLocation.parse("symebex:station_recipes"), TYPE);
        });
    }

    public static MenuType<StationMenu> TYPE;

    /**
     * Kind 1 shows all seven container slots, kind 0 shows 0, 1 and 4, and any other value shows 0
     * and 4.
     */
    public final int kind;
    /**
     * Menu indices below this count are template slots; the rest are player inventory.
     */
    public final int recipeSlots;
    public final SimpleContainer recipe = new SimpleContainer(7);
    /**
     * Marks which template slots hold copies from the catalogue rather than items the player put in.
     */
    private final boolean[] preview = new boolean[7];
    public int selected = -1;

    /**
     * Client-side constructor; the server writes the kind as a varint when it opens the menu, so
     * both sides build the same layout.
     */
    public StationMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer) {
        this(id, inventory, buffer.readVarInt());
    }

    public StationMenu(int id, Inventory inventory, int kind) {
        super(TYPE, id);
        this.kind = kind;
        if (kind == 0) {
            addSlot(new Slot(recipe, 0, 49, 39));
            addSlot(new Slot(recipe, 1, 49, 60));
            addSlot(new Slot(recipe, 4, 129, 54));
        } else if (kind == 1) {
            addSlot(new Slot(recipe, 0, 15, 68));
            addSlot(new Slot(recipe, 1, 38, 75));
            addSlot(new Slot(recipe, 2, 61, 68));
            addSlot(new Slot(recipe, 3, 38, 41));
            addSlot(new Slot(recipe, 4, 110, 68));
            addSlot(new Slot(recipe, 5, 133, 75));
            addSlot(new Slot(recipe, 6, 156, 68));
        } else {
            addSlot(new Slot(recipe, 0, 56, 62));
            addSlot(new Slot(recipe, 4, 116, 62));
        }
        // Read before the inventory slots are added, e.g. kind 0 gives 3, so menu indices 0–2 are
        // template slots and 3–38 are inventory.
        recipeSlots = slots.size();
        // Main inventory rows use inventory indices 9–35, spaced 18 pixels apart; the hotbar (0–8)
        // follows at y 171.
        for (int i = 0; i < 3; ++i)
            for (int j = 0; j < 9; ++j)
                addSlot(new Slot(inventory, 9 + i * 9 + j, 8 + j * 18, 113 + i * 18));
        for (int j = 0; j < 9; ++j)
            addSlot(new Slot(inventory, j, 8 + j * 18, 171));
    }

    public void select(int id, Player player) {
        // get returns null for an id not in the catalogue, such as -1, and then every slot is
        // emptied and no preview flag is set.
        StationRecipe data = StationRecipes.catalogue(kind).get(id);
        // Items the player placed by hand go back to the inventory; catalogue copies are discarded.
        for (int slot = 0; slot < 7; ++slot) {
            ItemStack old = recipe.getItem(slot);
            // A stack the inventory can't take is dropped at the player instead.
            if (!preview[slot] && !old.isEmpty() && !player.getInventory().add(old)) {
                player.drop(old, false);
            }
            // Copies keep edits in the container from changing the stored template; container slot
            // 4 maps to outputs[0], slot 6 to outputs[2].
            recipe.setItem(slot, data == null ? ItemStack.EMPTY : (slot < 4 ? data.inputs[slot] : data.outputs[slot - 4]).copy());
            preview[slot] = data != null;
        }
        selected = id;
        broadcastChanges();
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        super.clicked(slot, button, type, player);
        // Once the player touches a template slot, its content counts as a real item.
        if (slot >= 0 && slot < recipeSlots) preview[getSlot(slot).getContainerSlot()] = false;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // On the server, select(-1) hands hand-placed items back and empties the template, so
        // closing the menu loses nothing the player put in.
        if (!player.level().isClientSide) select(-1, player);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the player keeps permission level 2, the same level
        // StationPacket requires for requests.
        return player.hasPermissions(2);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this menu.
        return ItemStack.EMPTY;
    }
}

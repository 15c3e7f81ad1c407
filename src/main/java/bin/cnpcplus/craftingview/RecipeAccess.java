package bin.cnpcplus.craftingview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeHolder;

import noppes.npcs.controllers.RecipeController;
import noppes.npcs.controllers.data.RecipeCarpentry;

import top.symebex.client.gui.SubGuiQuestSettings;
import top.symebex.craftingview.RecipeIndexUpdates;

/**
 * Client side view of the carpentry recipes: the global (workbench) and anvil (carpentry bench)
 * maps of RecipeController, filled from the server's lists and updates.
 */
public class RecipeAccess {

    /** Chunks of a list sync (6 global, 7 anvil) gathered until its last chunk arrives. */
    private static final Map<Integer, Map<ResourceLocation, RecipeCarpentry>> PENDING = new HashMap<>();

    private RecipeAccess() {
    }

    public static List<RecipeView> getGlobalRecipes(boolean includeUnavailable) {
        return getRecipes(true, includeUnavailable);
    }

    public static List<RecipeView> getAnvilRecipes(boolean includeUnavailable) {
        return getRecipes(false, includeUnavailable);
    }

    /**
     * Returns a new list on every call. It is empty when no RecipeController exists. Entries with
     * null values are always skipped.
     */
    public static List<RecipeView> getRecipes(boolean global, boolean includeUnavailable) {
        List<RecipeView> out = new ArrayList<>();

        RecipeController ctrl = RecipeController.instance;
        if (ctrl == null) return out;

        // Reads the client player. With no player, nothing can be checked, so every recipe is
        // included.
        Player player = Minecraft.getInstance().player;

        HashMap<ResourceLocation, RecipeCarpentry> map =
                global ? ctrl.globalRecipes : ctrl.anvilRecipes;

        if (map != null) {
            for (Map.Entry<ResourceLocation, RecipeCarpentry> entry : map.entrySet()) {
                RecipeCarpentry r = entry.getValue();
                if (r == null) continue;

                // A recipe whose availability has no options is always shown. Otherwise it is
                // shown only if available to this player, unless includeUnavailable is set.
                if (includeUnavailable || player == null ||
                        !r.availability.hasOptions() || r.availability.isAvailable(player)) {
                    out.add(new RecipeView(r, entry.getKey(), global));
                }
            }
        }

        return out;
    }

    /**
     * One chunk of a server list (type 6 global, 7 anvil). The chunks replace the map at once
     * when the last one (syncEnd) arrives.
     */
    public static void acceptList(int type, CompoundTag data, boolean syncEnd) {
        Map<ResourceLocation, RecipeCarpentry> pending = PENDING.computeIfAbsent(type, t -> new HashMap<>());
        ListTag list = data.getList("Data", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            RecipeCarpentry recipe = RecipeCarpentry.load(list.getCompound(i), registries());
            pending.put(RecipeController.key(recipe), recipe);
        }
        if (!syncEnd) return;
        PENDING.remove(type);
        // With an integrated server the controller is the server's own, which already holds them.
        if (Minecraft.getInstance().getSingleplayerServer() == null) {
            HashMap<ResourceLocation, RecipeCarpentry> target = map(type == 6);
            target.clear();
            target.putAll(pending);
        }
        SubGuiQuestSettings.refreshCraftRecipes();
    }

    /**
     * One recipe added, changed or (with null data) removed. A recipe may move between the two
     * maps, so an id belongs to only one of them. Global recipes are also workbench recipes on
     * the client.
     */
    public static void acceptUpdate(ResourceLocation id, CompoundTag data) {
        Minecraft mc = Minecraft.getInstance();
        RecipeCarpentry recipe = data == null ? null : RecipeCarpentry.load(data, registries());
        if (mc.getSingleplayerServer() == null) {
            map(true).remove(id);
            map(false).remove(id);
            if (recipe != null) map(recipe.isGlobal).put(id, recipe);
        }
        ClientPacketListener connection = mc.getConnection();
        if (connection != null) {
            RecipeIndexUpdates.replace(connection.getRecipeManager(), id,
                    recipe != null && recipe.isGlobal ? new RecipeHolder<>(id, recipe) : null);
        }
        SubGuiQuestSettings.refreshCraftRecipes();
    }

    private static HashMap<ResourceLocation, RecipeCarpentry> map(boolean global) {
        if (RecipeController.instance == null) new RecipeController();
        return global ? RecipeController.instance.globalRecipes : RecipeController.instance.anvilRecipes;
    }

    private static RegistryAccess registries() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? RegistryAccess.EMPTY : connection.registryAccess();
    }
}

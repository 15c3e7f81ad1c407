/*
 * Holds the recipe catalogues for the three station kinds, where a kind is an index into KINDS.
 * The server side fills each catalogue lazily from a compressed NBT file under the level save
 * directory, keyed by recipe id in file order, and drops every cached catalogue when the server
 * stops so the next server reads its own files. persist writes a given collection back in the same
 * shape. find, list and accepts read either that server catalogue or the CLIENT mirror, which
 * StationScreen.accept replaces whenever an update arrives.
 */
package top.symebex.station;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@EventBusSubscriber(modid = "symebex")
public final class StationRecipes {
    /**
     * The position in this array is the kind number used everywhere, so a kind outside 0 to 2
     * throws ArrayIndexOutOfBoundsException in file and in the load error message.
     */
    public static final String[] KINDS = { "grindstone", "brewing", "campfire" };
    /** Server-side catalogue per kind; each kind is loaded lazily on first access. */
    private static final Map<Integer, LinkedHashMap<Integer, StationRecipe>> SERVER
            = new HashMap<>();
    /** Client-side mirror updated from custom packets. */
    public static final Map<Integer, List<StationRecipe>> CLIENT = new HashMap<>();
    /** Per-kind flag for a save in progress. */
    public static final boolean[] saving = new boolean[3];

    private StationRecipes() {}

    public static Map<Integer, StationRecipe> catalogue(int kind) {
        // computeIfAbsent caches whatever map the loader returns, including an empty one for a
        // missing or unreadable file, so the disk is read at most once per kind until stopped
        // clears the map.
        return SERVER.computeIfAbsent(kind, k -> {
            LinkedHashMap<Integer, StationRecipe> map = new LinkedHashMap<>();
            File base = file(k);

            if (base.isFile()) {
                try (FileInputStream stream = new FileInputStream(base)) {
                    // Type 10 asks for a list of compound tags; a missing "Recipes" key yields an
                    // empty list.
                    ListTag list = net.minecraft.nbt.NbtIo
                            .readCompressed(stream,
                                    net.minecraft.nbt.NbtAccounter
                                            .unlimitedHeap())
                            .getList("Recipes", 10);
                    // Needs a running server, because its registry access is passed to
                    // StationRecipe.read for every entry.
                    RegistryAccess.Frozen regs = ServerLifecycleHooks
                            .getCurrentServer()
                            .registryAccess();
                    for (int i = 0; i < list.size(); i++) {
                        StationRecipe r = StationRecipe.read(
                                list.getCompound(i), regs);
                        // A duplicate id replaces the earlier recipe but keeps the earlier
                        // insertion position in the LinkedHashMap.
                        map.put(r.id, r);
                    }
                } catch (java.io.IOException e) {
                    org.slf4j.LoggerFactory.getLogger("symebex")
                            .error("Cannot read {} recipes", KINDS[k], e);
                    // After logging, the unreadable file is passed to keepUnreadable and the empty
                    // map is still cached.
                    top.symebex.craftingview.RecipeDiskWrites.keepUnreadable(base.toPath());
                }
            }
            return map;
        });
    }

    private static File file(int kind) {
        // Kind 1, for example, resolves to data/symebex/recipes/brewing/recipes.dat inside the
        // save directory.
        return new File(noppes.npcs.CustomNpcs.getLevelSaveDirectory(),
                "data/symebex/recipes/" + KINDS[kind] + "/recipes.dat");
    }

    /**
     * Builds a root tag with a "Recipes" list in the collection's iteration order, the same layout
     * catalogue reads back. It does not change the cached SERVER map.
     */
    public static CompletableFuture<Void> persist(int kind,
                                                  java.util.Collection<StationRecipe> recipes) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        RegistryAccess.Frozen regs = ServerLifecycleHooks.getCurrentServer()
                .registryAccess();

        for (StationRecipe r : recipes) {
            list.add(r.save(regs));
        }
        root.put("Recipes", list);

        return top.symebex.craftingview.RecipeDiskWrites
                .save(file(kind).toPath(), root, false);
    }

    public static StationRecipe find(int kind, ItemStack[] inputs, Player player) {
        // A client-side player reads the CLIENT mirror, while a null player or a server-side
        // player reads the server catalogue. The first recipe in order that passes the
        // availability check and matches the inputs wins.
        for (StationRecipe r : list(kind,
                player != null && player.level().isClientSide)) {
            if (!top.symebex.craftingview.RecipeAvailability
                    .allows(r.availability, player)) {
                continue;
            }

            if (r.matchesInputs(inputs)) {
                return r;
            }
        }

        return null;
    }

    public static java.util.Collection<StationRecipe> list(int kind, boolean client) {
        return client
                ? CLIENT.getOrDefault(kind, List.of())
                : catalogue(kind).values();
    }

    @SubscribeEvent
    public static void stopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Clearing both the catalogues and the save flags lets a later server start reload from
        // disk with no save marked in progress.
        SERVER.clear();
        java.util.Arrays.fill(saving, false);
    }

    public static boolean hasMatch(int kind, ItemStack[] inputs) {
        // Unlike find, this always reads the server catalogue and skips the availability check.
        return catalogue(kind).values().stream()
                .anyMatch(r -> r.matchesInputs(inputs));
    }

    public static boolean accepts(int kind, int slot, ItemStack stack, boolean output) {
        // The side comes from the thread group: any thread outside the server thread group reads
        // the CLIENT mirror.
        for (StationRecipe recipe : list(kind,
                net.neoforged.fml.util.thread.SidedThreadGroups.SERVER
                        != Thread.currentThread().getThreadGroup())) {
            // For shapeless recipes, grindstone slots 0 and 1 and brewing slots 0 to 2 accept an
            // ingredient from any of those slots. For example, a grindstone recipe whose only
            // input sits in slot 1 still accepts that item in slot 0. Campfire, and brewing slots
            // 3 and up, use only the slot-exact checks below.
            if (recipe.shapeless && (kind == 0 || (kind == 1 && slot < 3))) {
                int slots = kind == 0 ? 2 : 3;

                for (int i = 0; i < slots; i++) {
                    if (!recipe.inputs[i].isEmpty() && stack.is(recipe.inputs[i].getItem())) {
                        return true;
                    }

                    if (output && !recipe.outputs[i].isEmpty() && stack.is(recipe.outputs[i].getItem())) {
                        return true;
                    }
                }
            }

            if (!recipe.inputs[slot].isEmpty() && stack.is(recipe.inputs[slot].getItem())) {
                return true;
            }

            // Outputs are checked only for slots below 3, so higher slots match inputs only.
            if (output && slot < 3 && !recipe.outputs[slot].isEmpty() && stack.is(recipe.outputs[slot].getItem())) {
                return true;
            }
        }
        return false;
    }
}

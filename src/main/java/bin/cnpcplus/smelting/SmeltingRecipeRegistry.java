package bin.cnpcplus.smelting;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

import noppes.npcs.CustomNpcs;

import org.slf4j.Logger;

import top.symebex.craftingview.RecipeDiskWrites;

/**
 * The server's smelting recipes: loaded once from customnpcs/smelting_recipes.dat (gzip NBT,
 * {Data:[...]}) and written back whole after each change.
 */
public final class SmeltingRecipeRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Null until first read; flush drops it so the next server reads its own file. */
    private static Map<Integer, SmeltingRecipeData> cache;
    /** The last queued write; writes run in order on one thread, so it finishes last. */
    private static CompletableFuture<Void> pending = CompletableFuture.completedFuture(null);

    private SmeltingRecipeRegistry() {}

    public static Path file() {
        return (CustomNpcs.Dir != null ? CustomNpcs.Dir : new File("customnpcs")).toPath()
                .resolve("smelting_recipes.dat");
    }

    private static Map<Integer, SmeltingRecipeData> ensure(HolderLookup.Provider registries) {
        if (cache != null) return cache;
        cache = new LinkedHashMap<>();
        Path file = file();
        if (!Files.isRegularFile(file)) return cache;
        try (InputStream in = Files.newInputStream(file)) {
            ListTag list = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()).getList("Data", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                SmeltingRecipeData d = SmeltingRecipeData.fromNBT(registries, list.getCompound(i));
                if (d.id >= 0) cache.put(d.id, d);
            }
        } catch (IOException e) {
            // The recipes read before the failure stay.
            LOGGER.error("Reading smelting recipes from {} failed", file, e);
            RecipeDiskWrites.keepUnreadable(file);
        }
        return cache;
    }

    /** Copies of every recipe, in id order of creation. */
    public static synchronized List<SmeltingRecipeData> list(HolderLookup.Provider registries) {
        return ensure(registries).values().stream().map(SmeltingRecipeData::copy).toList();
    }

    public static synchronized SmeltingRecipeData get(HolderLookup.Provider registries, int id) {
        SmeltingRecipeData d = ensure(registries).get(id);
        return d == null ? null : d.copy();
    }

    /**
     * A negative id creates the recipe one above the highest id and writes that id into data; any
     * other id must name a stored recipe, which is replaced.
     */
    public static synchronized boolean save(HolderLookup.Provider registries, SmeltingRecipeData data) {
        Map<Integer, SmeltingRecipeData> map = ensure(registries);
        if (data.id < 0) data.id = map.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        else if (!map.containsKey(data.id)) return false;
        map.put(data.id, data.copy());
        write(registries);
        return true;
    }

    public static synchronized boolean remove(HolderLookup.Provider registries, int id) {
        if (ensure(registries).remove(id) == null) return false;
        write(registries);
        return true;
    }

    private static void write(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (SmeltingRecipeData d : cache.values()) list.add(d.toNBT(registries));
        CompoundTag root = new CompoundTag();
        root.put("Data", list);
        pending = RecipeDiskWrites.save(file(), root, false).exceptionally(e -> {
            LOGGER.error("Writing smelting recipes failed", e);
            return null;
        });
    }

    /** Waits for the queued writes, then forgets the recipes until they are read again. */
    public static synchronized void flush() {
        pending.join();
        cache = null;
    }
}

/*
 * Keeps the running server's custom smithing recipes in one in-memory map keyed by id. The map is
 * loaded lazily from a gzip-compressed NBT file and written back in full after every create,
 * update or remove. LOCK guards all cache and id state. Each change serializes the whole map on
 * the calling thread while still holding the lock, then hands the finished tag to a single daemon
 * thread that writes a temp file and swaps it in. Readers get copies and the map stores copies, so
 * callers never hold the stored objects; awaitDiskPending blocks until queued writes have run.
 */
package top.symebex.smithing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.CustomNpcs;

import org.slf4j.LoggerFactory;

/**
 * 锻造配方服务端进程内注册表：内存缓存 + 全量 NBT 落盘到
 *
 * <pre>customnpcs/smithing_recipes.dat</pre>
 */
public final class SmithingRecipeRegistry {

    private static final String FILE_NAME = "smithing_recipes.dat";
    private static final Object LOCK = new Object();
    /**
     * Null until the first ensure call made while a server is present, and null again after
     * clearCache; nextId only means something while this is non-null.
     */
    private static Map<Integer, SmithingRecipeData> cache = null;
    private static int nextId = 1;
    /**
     * With one worker thread, write tasks run in submission order, so an earlier snapshot can
     * never land after a later one. Being a daemon, the thread does not hold the JVM open, which
     * is why awaitDiskPending exists to wait for queued writes.
     */
    private static final ExecutorService DISK_EXEC =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "symebex-smithing-disk");
                t.setDaemon(true);
                return t;
            });

    private SmithingRecipeRegistry() { }

    public static File file() {
        // Falls back to a relative customnpcs directory when the mod's directory field is unset,
        // and creates the directory if it is missing.
        File dir = CustomNpcs.Dir != null
                ? CustomNpcs.Dir : new File("customnpcs");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, FILE_NAME);
    }

    private static boolean hasServer() {
        return ServerLifecycleHooks.getCurrentServer() != null;
    }

    /**
     * 懒加载缓存：首次被读/写到时从磁盘一次性加载。
     * 仅当服务器可用时才从磁盘加载；否则返回新建的临时 Map。
     */
    private static Map<Integer, SmithingRecipeData> ensure() {
        synchronized (LOCK) {
            if (cache == null) {
                MinecraftServer server =
                        ServerLifecycleHooks.getCurrentServer();
                // Without a server there are no registries to decode with, so an empty map is
                // returned and not stored in cache; the next call tries the load again.
                if (server == null) {
                    return new LinkedHashMap<>();
                }
                cache = readDisk(server.registryAccess());
                // The next id is one past the largest loaded id: ids 1, 4 and 7 give 8, and an
                // empty or missing file gives 0 + 1 = 1. Gaps left by removals are not reused.
                nextId = cache.keySet().stream()
                        .mapToInt(Integer::intValue)
                        .max()
                        .orElse(0) + 1;
            }
            return cache;
        }
    }

    /** 清空内存缓存 */
    public static void clearCache() {
        synchronized (LOCK) {
            cache = null;
            nextId = 1;
        }
    }

    private static Map<Integer, SmithingRecipeData> readDisk(HolderLookup.Provider registries) {
        Map<Integer, SmithingRecipeData> map = new LinkedHashMap<>();
        File f = file();
        if (!f.isFile()) return map;
        try (FileInputStream in = new FileInputStream(f)) {
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            if (root == null) return map;
            // Type 10 is the NBT compound tag, so only compound entries of the Data list are read.
            ListTag list = root.getList("Data", 10);
            for (int i = 0; i < list.size(); i++) {
                SmithingRecipeData d = SmithingRecipeData.fromNBT(registries, list.getCompound(i));
                // Entries that decode to null or carry a negative id are dropped. A repeated id
                // keeps the last entry read, at the map position of the first.
                if (d != null && d.id >= 0) map.put(d.id, d);
            }
        } catch (Exception e) {
            // A read failure is logged. The entries read before the failure are kept, and a copy
            // of the file is kept too, since the next write replaces it.
            LoggerFactory.getLogger("symebex").error("\u8bfb\u53d6\u81ea\u5b9a\u4e49\u953b\u9020\u914d\u65b9\u6587\u4ef6\u5931\u8d25", e);
            top.symebex.craftingview.RecipeDiskWrites.keepUnreadable(f.toPath());
        }
        return map;
    }

    /**
     * 将当前缓存同步到磁盘（gzip NBT）。
     * <p>
     * 内存缓存(cache)已即时更新；磁盘写入异步执行，
     * 单线程执行器保证写入按提交顺序串行执行，
     * 需要等待落盘完成时可调用 {@link #awaitDiskPending()} 刷空队列。
     */
    private static void writeDisk(HolderLookup.Provider registries) {
        try {
            // Nothing is written while no cache is loaded, so the file on disk is kept.
            if (cache == null) return;
            // This runs inside the caller's synchronized block, so the snapshot holds exactly the
            // change just made; only the finished tag is passed to the disk thread.
            CompoundTag root = buildRoot(registries);
            File target = file();
            DISK_EXEC.execute(() -> writeRoot(root, target));
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex")
                    .error("\u5199\u5165\u81ea\u5b9a\u4e49\u953b\u9020\u914d\u65b9\u6587\u4ef6\u5931\u8d25\uff08\u6784\u9020\u9636\u6bb5\uff09", e);
        }
    }

    /** 在调用线程序列化缓存为 NBT */
    private static CompoundTag buildRoot(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // ensure takes LOCK again here, which works because Java monitors are reentrant for the
        // thread already holding them.
        for (SmithingRecipeData d : ensure().values()) list.add(d.toNBT(registries));
        CompoundTag root = new CompoundTag();
        root.put("Data", list);
        return root;
    }

    private static void writeRoot(CompoundTag root, File f) {
        try {
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // The full payload goes to a sibling temp file first, so the real file is only touched
            // once the new contents are complete.
            File tmp = new File(f.getParentFile(), FILE_NAME + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                NbtIo.writeCompressed(root, out);
            }
            // If the old file cannot be deleted, the temp file stays beside it and the old file is
            // left as it was.
            if (f.exists() && !f.delete()) return; // 删除旧文件失败，放弃替换
            // renameTo signals failure by returning false rather than throwing, so the copy path
            // covers that case.
            if (!tmp.renameTo(f)) {
                // renameTo 失败 → 降级为 copy+delete
                try (FileInputStream in = new FileInputStream(tmp);
                     FileOutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
                tmp.delete();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex")
                    .error("\u5199\u5165\u81ea\u5b9a\u4e49\u953b\u9020\u914d\u65b9\u6587\u4ef6\u5931\u8d25\uff08\u5f02\u6b65\u5199\u9636\u6bb5\uff09", e);
        }
    }

    /** 阻塞等待当前所有异步落盘任务完成（最多 10 秒） */
    public static void awaitDiskPending() {
        try {
            // An empty task queued behind all earlier writes completes only after they have run,
            // because the executor has one thread. A wait over ten seconds, an interrupt or a
            // failure is logged, not thrown.
            DISK_EXEC.submit(() -> {}).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex").error("\u7b49\u5f85\u953b\u9020\u914d\u65b9\u5f02\u6b65\u843d\u76d8\u8d85\u65f6/\u5931\u8d25", e);
        }
    }

    public static SmithingRecipeData create(HolderLookup.Provider registries, SmithingRecipeData data) {
        if (data == null) return null;
        synchronized (LOCK) {
            Map<Integer, SmithingRecipeData> map = ensure();
            // Any id already on data is overwritten. The caller's object gets the new id and is
            // returned, while the map holds a copy, so later edits to the returned object do not
            // reach the stored recipe until update is called.
            data.id = nextId++;
            map.put(data.id, data.copy());
            writeDisk(registries);
        }
        return data;
    }

    public static boolean update(HolderLookup.Provider registries, SmithingRecipeData data) {
        // Only ids already present are replaced; update never adds an entry, so new recipes must
        // go through create.
        if (data == null || data.id < 0) return false;
        synchronized (LOCK) {
            Map<Integer, SmithingRecipeData> map = ensure();
            if (!map.containsKey(data.id)) {
                LoggerFactory.getLogger("symebex")
                        .debug("[smithing] Registry\u66f4\u65b0\u5931\u8d25(\u4e0d\u5b58\u5728) id={}", data.id);
                return false;
            }
            map.put(data.id, data.copy());
            writeDisk(registries);
        }
        return true;
    }

    public static boolean remove(HolderLookup.Provider registries, int id) {
        synchronized (LOCK) {
            Map<Integer, SmithingRecipeData> map = ensure();
            if (map.remove(id) == null) {
                LoggerFactory.getLogger("symebex")
                        .debug("[smithing] Registry\u5220\u9664\u5931\u8d25(\u4e0d\u5b58\u5728) id={}", id);
                return false;
            }
            writeDisk(registries);
        }
        return true;
    }

    public static SmithingRecipeData get(int id) {
        // Without a server this returns null before touching the cache, so no throwaway map is
        // built.
        if (!hasServer()) return null;
        synchronized (LOCK) {
            SmithingRecipeData d = ensure().get(id);
            return d == null ? null : d.copy();
        }
    }

    public static List<SmithingRecipeData> list() {
        if (!hasServer()) return new ArrayList<>();
        synchronized (LOCK) {
            List<SmithingRecipeData> out = new ArrayList<>(ensure().size());
            for (SmithingRecipeData d : ensure().values()) out.add(d.copy());
            return out;
        }
    }
}

/*
 * Keeps custom drop recipes in an id-keyed map that ensure() fills from disk on first use while a
 * server is running. It hands out copies through get and list, and pushes the whole list to
 * clients as a PacketDropSync on datapack sync. Each create, update or remove runs under LOCK,
 * rebuilds the full NBT root with buildRoot, and queues it on the single disk thread. There
 * writeRoot writes a temp file and swaps it in. On server stop, pending writes are awaited, the
 * cache is dropped so the next access reloads from disk, and DropCraftHandler statics are cleared.
 */
package top.symebex.drop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import noppes.npcs.CustomNpcs;

import org.slf4j.LoggerFactory;

import top.symebex.drop.network.PacketDropSync;

/**
 * 自定义掉落物配方的服务端存储。
 * <p>
 * 存于 CustomNpcs 数据目录下的 {@code drop_recipes.dat}（NBT GZip，{@code Data: List<Compound>}），
 * 首次访问时整份读入 {@link #cache}，之后读写只走内存；写操作在锁内改内存、
 * 快照一份 NBT 交单线程执行器异步写盘。{@link #create}/{@link #update}/
 * {@link #remove} 改完自动落盘。
 */
public final class DropRecipeRegistry {

    /**
     * Also the prefix of the temp file name, so the temp file sits beside the real file in the
     * same directory.
     */
    private static final String FILE_NAME = "drop_recipes.dat";

    /** 单把锁：保护内存数据的增删改、读取与落盘快照的构造。 */
    private static final Object LOCK = new Object();

    /**
     * 内存数据；{@code null} 表示未加载；首次加载使用当前服务端的
     * {@link HolderLookup.Provider} 解码物品，所以异步落盘只写 NBT 快照，不在后台线程序列化物品。
     */
    private static Map<Integer, DropRecipeData> cache = null;

    /** 下一个可分配的 id；加载时按已有数据初始化为最大 id + 1。 */
    private static int nextId = 1;

    /**
     * 落盘串行化执行器：把压缩与文件替换等磁盘 IO 从服务端主线程移出；
     * 单线程保证快照按提交顺序落盘。
     */
    private static final ExecutorService DISK_EXEC =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "symebex-drop-disk");
                // As a daemon, this thread does not keep the JVM alive; queued writes are only
                // waited for when awaitDiskPending runs, as onServerStopped does.
                t.setDaemon(true);
                return t;
            });

    private DropRecipeRegistry() {}

    /** 物理存储文件：位于 {@link CustomNpcs#Dir}，未设置时退回 {@code customnpcs} 目录。 */
    public static File file() {
        // Creates the directory as a side effect; both readDisk and writeDisk resolve the path
        // through here on every call.
        File dir = CustomNpcs.Dir != null ? CustomNpcs.Dir : new File("customnpcs");
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, FILE_NAME);
    }

    private static boolean hasServer() {
        return ServerLifecycleHooks.getCurrentServer() != null;
    }

    /** 确保已加载进内存；首次加载时读取并解码当前存档的物品数据。 */
    private static Map<Integer, DropRecipeData> ensure() {
        synchronized (LOCK) {
            if (cache == null) {
                // With no running server, an empty map is returned but not stored in cache, so a
                // later call with a server running still loads from disk.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                if (server == null)
                    return new LinkedHashMap<>();
                cache = readDisk(server.registryAccess());
                // Example: stored ids 3 and 7 give nextId 8, and an empty file gives 1. If 7 is
                // removed and the cache is then reloaded, the saved max is 3, so nextId becomes 4.
                nextId = cache.keySet().stream()
                        .mapToInt(Integer::intValue).max().orElse(0) + 1;
            }
            return cache;
        }
    }

    /** 强制下次访问重新从磁盘加载（通常不需要；增删改自动落盘）。 */
    public static void clearCache() {
        synchronized (LOCK) {
            cache = null;
            // This reset is overwritten by the max-plus-one calculation the next time ensure()
            // loads.
            nextId = 1;
        }
    }

    // ------------------------------------------------------------------
    // 读写磁盘
    // ------------------------------------------------------------------

    private static Map<Integer, DropRecipeData> readDisk(HolderLookup.Provider registries) {
        Map<Integer, DropRecipeData> map = new LinkedHashMap<>();
        File f = file();
        // A missing file yields an empty map; the first write creates the file.
        if (!f.isFile()) {
            return map;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            // Reads with no size limit on the decoded NBT.
            CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            if (root == null) return map;

            // 10 is the compound tag type; a missing Data entry reads as an empty list, so the
            // result is an empty map.
            ListTag list = root.getList("Data", 10);
            for (int i = 0; i < list.size(); i++) {
                DropRecipeData d = DropRecipeData.fromNBT(registries, list.getCompound(i));
                // Entries that fail to decode or have a negative id are skipped. A later entry
                // with a duplicate id replaces the earlier one.
                if (d != null && d.id >= 0)
                    map.put(d.id, d);
            }
        } catch (Exception e) {
            // Entries decoded before the exception stay in the returned map, and ensure() caches
            // that partial map as if it were complete.
            org.slf4j.LoggerFactory.getLogger("symebex")
                    .error("读取自定义掉落物配方文件失败", e);
            top.symebex.craftingview.RecipeDiskWrites.keepUnreadable(f.toPath());
        }
        return map;
    }

    /**
     * 把当前 cache 全量写盘。
     *
     * <p>调用方必须在 {@link #LOCK} 内：本方法序列化 NBT（含物品），并把这份快照交异步单线程写盘。
     */
    private static void writeDisk(HolderLookup.Provider registries) {
        // Nothing is written while the stored file has not been loaded.
        if (cache == null)
            return;
        try {
            // Item serialization happens here on the calling thread while LOCK is held; only the
            // finished tag is handed to the disk thread.
            CompoundTag root = buildRoot(registries);
            File target = file();
            // The target path is resolved now, at mutation time, not when the queued task runs.
            DISK_EXEC.execute(() -> writeRoot(root, target));
        } catch (Exception e) {
            // A failed build leaves this change only in memory until the next successful write,
            // which rewrites every entry.
            org.slf4j.LoggerFactory.getLogger("symebex")
                    .error("写入自定义掉落物配方文件失败（构造阶段）", e);
        }
    }

    /** 在 {@link #LOCK} 内由 writeDisk 同步构造（含物品）；异步写阶段只接收独立 NBT 快照。 */
    private static CompoundTag buildRoot(HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // ensure() takes LOCK again; Java monitors are reentrant, so this does not block when
        // called from writeDisk. Entries come out in map insertion order.
        for (DropRecipeData d : ensure().values())
            list.add(d.toNBT(registries));
        CompoundTag root = new CompoundTag();
        root.put("Data", list);
        return root;
    }

    /** 单线程执行器串行调用；writeRoot 不读 cache、不碰注册表，所以与主线程增删改安全并发。 */
    private static void writeRoot(CompoundTag root, File f) {
        try {
            // 先写临时文件再替换，避免写到一半断电/崩溃把唯一配方文件写坏。
            File parent = f.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();

            // A fixed temp name is workable because only the single disk thread ever writes it.
            File tmp = new File(f.getParentFile(), FILE_NAME + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                NbtIo.writeCompressed(root, out);
            }

            // 删掉旧文件后把临时文件改名替换；改名失败时回退到复制覆盖
            if (f.exists() && !f.delete()) {
                // 旧文件被占用删不掉，保留 tmp 别覆盖，下次写入再试。
                return;
            }
            // If rename fails, the bytes are copied over the target and the temp file is then
            // deleted.
            if (!tmp.renameTo(f)) {
                try (FileInputStream in = new FileInputStream(tmp); FileOutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
                tmp.delete();
            }
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger("symebex")
                    .error("写入自定义掉落物配方文件失败（异步写阶段）", e);
        }
    }

    /** 等待此前所有异步落盘任务结束，最多等待 10 秒。 */
    public static void awaitDiskPending() {
        try {
            // The empty task queues behind everything submitted earlier; on a single thread, its
            // completion means all earlier writes have finished. A timeout is logged, not thrown.
            DISK_EXEC.submit(() -> {}).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger("symebex")
                    .error("等待掉落物配方异步落盘超时/失败", e);
        }
    }

    // ------------------------------------------------------------------
    // 业务 API
    // ------------------------------------------------------------------

    /** 新增一条配方并分配 id；自动落盘，返回已写入 id 的传入对象。 */
    public static DropRecipeData create(HolderLookup.Provider registries, DropRecipeData data) {
        if (data == null)
            return null;
        synchronized (LOCK) {
            Map<Integer, DropRecipeData> map = ensure();
            // nextId is advanced even if the write later fails, so no id is handed out twice while
            // the cache stays loaded.
            data.id = nextId++;
            map.put(data.id, data.copy());
            writeDisk(registries);
            return data;
        }
    }

    /** 按 id 更新已存在的配方并覆盖写盘；id 不存在返回 false。 */
    public static boolean update(HolderLookup.Provider registries, DropRecipeData data) {
        // A negative id is rejected before locking. Update never inserts, so an unknown id returns
        // false without a write.
        if (data == null || data.id < 0)
            return false;
        synchronized (LOCK) {
            Map<Integer, DropRecipeData> map = ensure();
            if (!map.containsKey(data.id)) {
                org.slf4j.LoggerFactory.getLogger("symebex")
                        .debug("[drop] Registry更新失败(不存在) id={}", data.id);
                return false;
            }
            map.put(data.id, data.copy());
            writeDisk(registries);
            return true;
        }
    }

    /** 按 id 删除配方并落盘；不存在返回 false。 */
    public static boolean remove(HolderLookup.Provider registries, int id) {
        synchronized (LOCK) {
            Map<Integer, DropRecipeData> map = ensure();
            if (map.remove(id) == null) {
                org.slf4j.LoggerFactory.getLogger("symebex")
                        .debug("[drop] Registry删除失败(不存在) id={}", id);
                return false;
            }
            writeDisk(registries);
            return true;
        }
    }

    /** 按 id 取配方副本；不存在返回 null。 */
    public static DropRecipeData get(int id) {
        // Without a server this returns null without touching or loading the cache.
        if (!hasServer())
            return null;
        synchronized (LOCK) {
            DropRecipeData d = ensure().get(id);
            return d == null ? null : d.copy();
        }
    }

    /** 全量列表（内存中最新）；持锁完整复制。 */
    public static List<DropRecipeData> list() {
        if (!hasServer())
            return new ArrayList<>();
        synchronized (LOCK) {
            List<DropRecipeData> out = new ArrayList<>(ensure().size());
            for (DropRecipeData d : ensure().values())
                out.add(d.copy());
            return out;
        }
    }

    /** 全量列表，按 id 升序 */
    public static List<DropRecipeData> listSortedById() {
        List<DropRecipeData> out = list();
        // Sorts only the copied list that list() returned; the map's own order is unchanged.
        out.sort(Comparator.comparingInt(d -> d.id));
        return out;
    }

    // ------------------------------------------------------------------
    // 同步
    // ------------------------------------------------------------------

    /** 把 [全部配方] 整批推给所有在线玩家 */
    public static void syncToPlayers(MinecraftServer server) {
        if (server == null)
            return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // list() runs once per player, so each packet carries its own copies.
            syncToPlayers(server, p);
        }
    }

    /** 把最新列表整批推给单个玩家（进服 / reload） */
    public static void syncToPlayers(MinecraftServer server, ServerPlayer target) {
        if (target == null || server == null) return;

        // With no server running, this is an empty list and an empty sync is sent.
        List<DropRecipeData> list = list();

        PacketDistributor.sendToPlayer(
                target,
                new PacketDropSync(list)
        );
    }

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        MinecraftServer server = event.getPlayerList().getServer();
        // A null player means a reload for everyone online; otherwise only the joining player is
        // synced.
        if (event.getPlayer() == null) {
            syncToPlayers(server);
        } else {
            syncToPlayers(server, event.getPlayer());
        }
    }

    /** 停服时等待异步落盘任务跑完，并清掉加载缓存。 */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Waiting before clearCache ensures the last queued snapshot is on disk before any later
        // ensure() reads the file again.
        awaitDiskPending();
        clearCache();
        DropCraftHandler.clearStatics();
    }
}

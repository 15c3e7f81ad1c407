/*
 * Keeps the server's anvil recipes in a lazily loaded map keyed by id, guarded by one lock, and
 * stores them in a gzip-compressed NBT file. Create, update and remove change the map under LOCK
 * and then call writeDisk, which builds an NBT snapshot under the same lock and queues the file
 * write on one daemon thread, so writes finish in the order they were queued. Readers get deep
 * copies. syncToPlayers sends the full list to clients, and onServerStopped waits for queued
 * writes before dropping the cache so the next access rereads the file.
 */
package top.symebex.anvil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

import top.symebex.anvil.network.PacketAnvilSync;

/**
 * 铁砧配方仓库. 持久化在 customnpcs 目录下的 {@code anvil_recipes.dat},
 * 用 gzip 压缩的 {@link NbtIo}. 服务端为权威源, 客户端通过 {@link PacketAnvilSync} 镜像.
 *
 * <p>并发: 所有操作都加锁; 写盘在单独线程上异步执行.</p>
 */
public final class AnvilRecipeRegistry {

    private static final String FILE_NAME = "anvil_recipes.dat";
    /**
     * The single monitor guarding cache and nextId; ensure and writeDisk lock it again while
     * callers already hold it, which Java's reentrant monitors allow.
     */
    private static final Object LOCK = new Object();

    /**
     * Null means not loaded yet; readDisk fills a LinkedHashMap, so list order and saved order
     * follow insertion order.
     */
    private static Map<Integer, AnvilRecipeData> cache;
    private static int nextId = 1;

    /**
     * 单线程 daemon 写盘执行器, 保证写盘按提交顺序进行.
     */
    private static final java.util.concurrent.ExecutorService DISK_EXEC =
        java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "symebex-anvil-disk");
            // A daemon thread does not keep the JVM alive, so onServerStopped waits for queued
            // writes explicitly.
            t.setDaemon(true);
            return t;
        });

    private AnvilRecipeRegistry() {}

    /** 文件路径. 首次访问会创建目录; CustomNpcs.Dir 为空时用 customnpcs 兜底. */
    public static File file() {
        File dir = noppes.npcs.CustomNpcs.Dir;
        if (dir == null) dir = new File("customnpcs");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, FILE_NAME);
    }

    private static Map<Integer, AnvilRecipeData> ensure(HolderLookup.Provider registries) {
        synchronized (LOCK) {
            if (cache == null) {
                cache = readDisk(registries);
                // nextId = max + 1, 至少从 1 开始
                nextId = cache.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            }
            return cache;
        }
    }

    public static void clearCache() {
        synchronized (LOCK) { cache = null; nextId = 1; }
    }

    private static Map<Integer, AnvilRecipeData> readDisk(HolderLookup.Provider registries) {
        Map<Integer, AnvilRecipeData> map = new LinkedHashMap<>();
        File f = file();
        // A missing file yields an empty map rather than an error.
        if (!f.isFile()) return map;
        try (FileInputStream in = new FileInputStream(f)) {
            // 读取上限 16MB
            var root = NbtIo.readCompressed(in, net.minecraft.nbt.NbtAccounter.create(16_777_216L));
            if (root == null) return map;
            // Type 10 selects compound entries; a missing Data key yields an empty list.
            ListTag list = root.getList("Data", 10); // 10 = CompoundTag
            // 最多读取 256 条
            for (int i = 0; i < Math.min(list.size(), 256); i++) {
                var d = AnvilRecipeData.load(registries, list.getCompound(i));
                if (d.id < 0) continue;
                // Entries with a negative id or any empty stack are skipped; a repeated id
                // replaces the earlier entry.
                if (d.inputA.isEmpty() || d.inputB.isEmpty() || d.result.isEmpty()) continue;
                map.put(d.id, d);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex").error("读取自定义铁砧配方文件失败", e);
            // Entries parsed before the failure are still returned.
            top.symebex.craftingview.RecipeDiskWrites.keepUnreadable(f.toPath());
        }
        return map;
    }

    /**
     * 快照写盘: 在锁内构造 NBT, 写盘本身交给单线程 daemon 异步执行,
     * 搭配 onServerStopped 钩子等待完成.
     */
    private static void writeDisk(HolderLookup.Provider registries) {
        try {
            CompoundTag root;
            // The snapshot is built under the lock so it sees a consistent map, while the actual
            // file write runs later without holding it.
            synchronized (LOCK) {
                Map<Integer, AnvilRecipeData> map = ensure(registries);
                ListTag list = new ListTag();
                for (AnvilRecipeData d : map.values()) list.add(d.save(registries));
                root = new CompoundTag();
                root.put("Data", list);
            }
            File target = file();
            DISK_EXEC.execute(() -> writeRoot(root, target));
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex").error("写入自定义铁砧配方文件失败（构造阶段）", e);
        }
    }

    /**
     * 将已构造好的 root 写到 target (先写 .tmp 再 rename).
     */
    private static void writeRoot(CompoundTag root, File f) {
        try {
            // 确保父目录存在
            File parent = f.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // Writing to a sibling .tmp file first leaves the existing file untouched if the write
            // fails midway.
            File tmp = new File(f.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                NbtIo.writeCompressed(root, out);
            }
            try {
                // An atomic replace is tried first; any IOException, including unsupported atomic
                // moves, falls back to a plain replacing move.
                java.nio.file.Files.move(tmp.toPath(), f.toPath(),
                    java.nio.file.StandardCopyOption.ATOMIC_MOVE,
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException ex) {
                // ATOMIC_MOVE 失败时降级为常规 move
                java.nio.file.Files.move(tmp.toPath(), f.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex").error("写入自定义铁砧配方文件失败（异步写阶段）", e);
        }
    }

    /**
     * 等待异步写盘任务完成 (最多 10s).
     */
    public static void awaitDiskPending() {
        try {
            // The executor has one thread, so this empty task finishes only after every write
            // queued before it; a timeout or failure is logged and the method returns.
            DISK_EXEC.submit(() -> {/* flush barrier */}).get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            LoggerFactory.getLogger("symebex").error("等待铁砧配方异步落盘超时/失败", e);
        }
    }

    /** 新增配方, 分配 id 并返回副本; 已达上限时返回 null. */
    public static AnvilRecipeData create(HolderLookup.Provider registries, AnvilRecipeData data) {
        if (data == null) return null;
        synchronized (LOCK) {
            Map<Integer, AnvilRecipeData> m = ensure(registries);
            // The 256 cap matches the read limit, so every stored recipe survives a reload.
            if (m.size() >= 256) return null; // 上限
            // The caller's object also receives the new id, but the stored and returned values are
            // separate copies.
            data.id = nextId++;
            m.put(data.id, data.copy());
            writeDisk(registries);
            return data.copy();
        }
    }

    /** 按 id 更新; 返回是否成功. */
    public static boolean update(HolderLookup.Provider registries, AnvilRecipeData data) {
        if (data == null || data.id < 0) return false;
        synchronized (LOCK) {
            Map<Integer, AnvilRecipeData> m = ensure(registries);
            // Update never inserts; an unknown id leaves the map unchanged.
            if (!m.containsKey(data.id)) {
                LoggerFactory.getLogger("symebex").debug("[anvil] Registry更新失败(不存在) id={}", data.id);
                return false;
            }
            m.put(data.id, data.copy());
            writeDisk(registries);
            return true;
        }
    }

    public static boolean remove(HolderLookup.Provider registries, int id) {
        synchronized (LOCK) {
            Map<Integer, AnvilRecipeData> m = ensure(registries);
            // Map.remove returns null when the id was absent, so nothing is written in that case.
            if (m.remove(id) == null) {
                LoggerFactory.getLogger("symebex").debug("[anvil] Registry删除失败(不存在) id={}", id);
                return false;
            }
            writeDisk(registries);
            return true;
        }
    }

    public static AnvilRecipeData get(HolderLookup.Provider registries, int id) {
        synchronized (LOCK) {
            var d = ensure(registries).get(id);
            return d == null ? null : d.copy();
        }
    }

    /** 返回当前存储的配方快照(深拷贝). */
    public static List<AnvilRecipeData> list(HolderLookup.Provider registries) {
        synchronized (LOCK) {
            List<AnvilRecipeData> out = new ArrayList<>(ensure(registries).size());
            // Each recipe is copied, so callers cannot change the cache through the returned list.
            for (AnvilRecipeData d : ensure(registries).values()) out.add(d.copy());
            return out;
        }
    }

    /** 广播给所有在线玩家. */
    public static void syncToPlayers(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // list() runs once per player, so each packet carries its own fresh copies.
            syncToPlayers(server, p);
        }
    }

    /** 将完整配方列表发送给指定玩家. */
    public static void syncToPlayers(MinecraftServer server, ServerPlayer target) {
        if (target == null || server == null) return;
        PacketDistributor.sendToPlayer(target, new PacketAnvilSync(list(server.registryAccess())));
    }

    /**
     * Server 停止事件钩子: 等待异步写盘完成, 然后清缓存, 下次启动重新读盘.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Waiting first lets queued writes reach the file before the cache is cleared, so the next
        // load reads them.
        awaitDiskPending();
        clearCache();
    }
}

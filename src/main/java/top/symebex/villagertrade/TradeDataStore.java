/*
 * Keeps trade lists per integer id as NBT in two static maps: the server data, persisted to one
 * compressed file per world, and a client cache. save encodes the TradeData, puts the same tag
 * into both maps and rewrites the whole file; load and loadClient decode on demand. Server start
 * clears both maps and reads the file, and server stop clears everything. nextId hands out ids
 * that are neither stored nor reserved.
 */
package top.symebex.villagertrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.storage.LevelResource;

import top.symebex.roles.TradeData;

public class TradeDataStore {

    // 服务端: int id → 原始 NBT
    private static final Map<Integer, CompoundTag> SERVER_DATA = new ConcurrentHashMap<>();

    // 客户端缓存: int id → 原始 NBT
    private static final Map<Integer, CompoundTag> CLIENT_CACHE = new ConcurrentHashMap<>();

    // 已保留 ID
    private static final Set<Integer> RESERVED = ConcurrentHashMap.newKeySet();

    /**
     * Null before server start and after stop; saves then stay in memory only and isReady reports
     * false.
     */
    private static File storageFile;

    public static boolean isReady() {
        return storageFile != null;
    }

    public static void reserve(int id) {
        RESERVED.add(id);
    }

    // ─── 服务端 ──────────────────────────────────────────────────────

    public static void setStoragePath(File file) {
        // Loading happens right after assignment, and SERVER_DATA is replaced only if the file is
        // read without error.
        storageFile = file;
        loadFromFile();
    }

    /** 从 TradeData 列表编码并保存 */
    public static void save(HolderLookup.Provider provider, int id, List<TradeData> trades) {
        CompoundTag tag = encodeTrades(provider, trades);
        // Both maps receive the same tag instance, so the client cache sees the saved data at
        // once.
        SERVER_DATA.put(id, tag);
        CLIENT_CACHE.put(id, tag);
        // Every save rewrites the file with all ids, not just this one.
        saveToFile();
    }

    /** 加载并解码为 TradeData 列表 */
    public static List<TradeData> load(HolderLookup.Provider provider, int id) {
        // An unknown id yields an empty list.
        return parseTrades(provider, SERVER_DATA.get(id));
    }

    // ─── 客户端 ──────────────────────────────────────────────────────

    public static List<TradeData> loadClient(HolderLookup.Provider provider, int id) {
        CompoundTag tag = CLIENT_CACHE.get(id);
        if (tag == null) {
            // On a cache miss the server map is consulted, and a hit is copied into the cache so
            // later lookups skip this step.
            tag = SERVER_DATA.get(id);
            if (tag != null) CLIENT_CACHE.put(id, tag);
        }
        return parseTrades(provider, tag);
    }

    public static void updateClientCache(int id, CompoundTag data) {
        CLIENT_CACHE.put(id, data);
    }

    public static void clearClientCache() {
        CLIENT_CACHE.clear();
    }

    // ─── 编解码 ──────────────────────────────────────────────────────

    public static CompoundTag encodeTrades(HolderLookup.Provider provider, List<TradeData> trades) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (TradeData td : trades) {
            list.add(td.save(provider, new CompoundTag()));
        }
        tag.put("Trades", list);
        return tag;
    }

    public static List<TradeData> parseTrades(HolderLookup.Provider provider, CompoundTag tag) {
        List<TradeData> result = new ArrayList<>();
        // A null tag or one without Trades gives an empty list rather than an error.
        if (tag == null || !tag.contains("Trades"))
            return result;
        // Type 10 is the NBT compound tag, so entries are read as compounds.
        ListTag list = tag.getList("Trades", 10);
        for (int i = 0; i < list.size(); i++) {
            result.add(TradeData.load(provider, list.getCompound(i)));
        }
        return result;
    }

    // ─── 文件 IO ─────────────────────────────────────────────────────

    private static void saveToFile() {
        if (storageFile == null)
            return;
        try {
            CompoundTag fileTag = new CompoundTag();
            // Keys are written as decimal strings, which loadFromFile parses back with
            // Integer.parseInt.
            for (Map.Entry<Integer, CompoundTag> e : SERVER_DATA.entrySet()) {
                fileTag.put(String.valueOf(e.getKey()), e.getValue());
            }
            // Creates data/symebex under the storage file's folder if it is not there yet.
            storageFile.getParentFile().mkdirs();
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(storageFile)) {
                NbtIo.writeCompressed(fileTag, fos);
            }
        } catch (IOException e) {
            // The error is only logged and the in-memory data is kept, so the next save writes
            // everything again.
            org.slf4j.LoggerFactory.getLogger("symebex").error("[vt] store save failed", e);
        }
    }

    private static void loadFromFile() {
        if (storageFile == null || !storageFile.exists())
            return;
        try (java.io.FileInputStream fis = new java.io.FileInputStream(storageFile)) {
            CompoundTag fileTag = NbtIo.readCompressed(fis, NbtAccounter.unlimitedHeap());
            // Clearing only after a successful read keeps the existing data when the file cannot
            // be read.
            SERVER_DATA.clear();
            for (String key : fileTag.getAllKeys()) {
                SERVER_DATA.put(Integer.parseInt(key), fileTag.getCompound(key));
            }
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger("symebex").error("[vt] store load failed", e);
        }
    }

    // ─── 返回下一个可用 ID ────────────────────────────────────────────

    public static int nextId() {
        // Ids start at 1; e.g. with 1 and 2 stored and 3 reserved, the result is 4.
        int id = 1;
        while (SERVER_DATA.containsKey(id) || RESERVED.contains(id)) {
            id++;
        }
        // Reserving the returned id stops repeated calls from handing it out twice before it is
        // saved.
        RESERVED.add(id);
        return id;
    }

    // ─── 服务器事件: 启动 / 停止 ──────────────────────────────────────

    @net.neoforged.bus.api.SubscribeEvent
    public static void onStarting(net.neoforged.neoforge.event.server.ServerStartingEvent event) {
        SERVER_DATA.clear();
        CLIENT_CACHE.clear();
        File file = event.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("data/symebex/villager_trades.dat").toFile();
        // Until the world has its own file, the one kept in the game directory by earlier versions
        // is read. Saves go to the world's file.
        File shared = event.getServer().getServerDirectory()
                .resolve("data/symebex/villager_trades.dat").toFile();
        // setStoragePath loads at once, so the shared file is read only when the world file is
        // missing and the shared one exists; the next line then points saves at the world file.
        setStoragePath(file.exists() || !shared.exists() ? file : shared);
        storageFile = file;
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // RESERVED lasts for one server run only; clearing it here lets the next start hand out
        // ids afresh.
        storageFile = null;
        SERVER_DATA.clear();
        CLIENT_CACHE.clear();
        RESERVED.clear();
    }
}

package top.symebex.persist;

import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobSpawner;
import noppes.npcs.roles.RoleTrader;

import org.slf4j.Logger;

import top.symebex.trader.MerchantExternalStore;

/**
 * One kind of NPC data kept in a file under the world save instead of the NPC's tag: the kind's
 * root keys move to data/symebex/npcdata/&lt;kind&gt;/&lt;uuid&gt;.dat and the tag keeps, under
 * SymeBexExternal, the file id of each kind it stored. Files are written by MerchantExternalStore's
 * writer (a temporary file, then a move), then read back before the keys leave the tag.
 */
public final class NpcDataExternalStore {
    public static final String KEY = "SymeBexExternal";
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Every store by the name it writes under KEY, so a tag's references can be resolved. */
    private static final Map<String, NpcDataExternalStore> STORES = new ConcurrentHashMap<>();

    public static final NpcDataExternalStore SPAWNER = builtIn("spawner", npc -> npc.job instanceof JobSpawner, "JobData");
    public static final NpcDataExternalStore INVENTORY = builtIn("inventory", npc -> true, "NpcInv", "Weapons");
    public static final NpcDataExternalStore ADVANCED = builtIn("advanced", npc -> true, "NpcLines", "NpcWorldLines",
            "NpcAttackLines", "NpcKilledLines", "NpcKillLines", "NpcInteractLines", "NPCDialogOptions");
    public static final NpcDataExternalStore RESISTANCES = builtIn("resistances", npc -> true, "Resistances");
    public static final NpcDataExternalStore TRADER = builtIn("trader", npc -> npc.role instanceof RoleTrader, "RoleData");
    public static final NpcDataExternalStore MODEL = builtIn("model", npc -> true, "NpcModelData");
    static final NpcDataExternalStore SCRIPTS = builtIn("scripts", npc -> true, "Scripts", "ScriptLanguage", "ScriptEnabled");

    private final String name;
    private final String folder;
    private final Predicate<EntityNPCInterface> applies;
    private final Set<String> roots;
    /**
     * NPCs whose existing file could not be read on load. They hold none of that data, so their
     * saves keep the file and its reference instead of overwriting it.
     */
    private final Map<EntityNPCInterface, String> unreadable = Collections.synchronizedMap(new WeakHashMap<>());

    private NpcDataExternalStore(String name, String folder, Predicate<EntityNPCInterface> applies, Set<String> roots) {
        this.name = name;
        this.folder = folder;
        this.applies = applies;
        this.roots = roots;
    }

    private static NpcDataExternalStore builtIn(String name, Predicate<EntityNPCInterface> applies, String... roots) {
        NpcDataExternalStore store = new NpcDataExternalStore(name, name, applies, Set.of(roots));
        STORES.put(name, store);
        return store;
    }

    /** A store for an addon's own root keys; ids are unique. */
    public static NpcDataExternalStore registerAddon(ResourceLocation id, Set<String> roots) {
        NpcDataExternalStore store = new NpcDataExternalStore(id.toString(),
                "addons/" + id.getNamespace() + "/" + id.getPath(), npc -> true, Set.copyOf(roots));
        if (STORES.putIfAbsent(store.name, store) != null) {
            throw new IllegalStateException("Duplicate NPC data store: " + id);
        }
        return store;
    }

    /**
     * Folds every stored kind back into the tag. False when one of them cannot be read, or names
     * no known store (its file path is never built from the tag alone).
     */
    public static boolean makeAllPortable(CompoundTag tag) {
        if (tag == null) return false;
        boolean portable = true;
        for (String kind : new ArrayList<>(tag.getCompound(KEY).getAllKeys())) {
            NpcDataExternalStore store = STORES.get(kind);
            if (store == null || !store.makePortable(tag)) portable = false;
        }
        return portable;
    }

    /** Puts the stored data back into the tag the NPC is about to read; true when data came back. */
    public boolean prepareLoad(EntityNPCInterface npc, CompoundTag tag) {
        if (npc == null || tag == null) return false;
        unreadable.remove(npc);
        String id = tag.getCompound(KEY).getString(name);
        if (id.isEmpty()) return false;
        File world = CustomNpcs.getLevelSaveDirectory();
        try {
            restore(tag, world);
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[npcdata] cannot load {} data {} of {}", name, id, npc.getUUID(), e);
            UUID file = parse(id);
            if (world != null && file != null && file(world, file).exists()) unreadable.put(npc, file.toString());
            return false;
        }
    }

    /** The same restore, for hooks that run before the NPC reads anything of its own. */
    public boolean prepareEarlyLoad(EntityNPCInterface npc, CompoundTag tag) {
        return prepareLoad(npc, tag);
    }

    /** Moves this kind's root keys out of the saved tag into the NPC's file. */
    public void saveNpc(EntityNPCInterface npc, CompoundTag tag) {
        if (npc == null || tag == null || npc.level() == null || npc.level().isClientSide || !applies.test(npc)) return;
        File world = CustomNpcs.getLevelSaveDirectory();
        if (world == null) return;
        String kept = unreadable.get(npc);
        if (kept != null) {
            for (String root : roots) tag.remove(root);
            references(tag).putString(name, kept);
            return;
        }
        CompoundTag data = new CompoundTag();
        for (String root : roots) if (tag.contains(root)) data.put(root, tag.get(root).copy());
        if (data.isEmpty()) return;
        UUID id = npc.getUUID();
        try {
            File file = file(world, id);
            MerchantExternalStore.writeCompressed(file, data);
            // The keys leave the tag only once the file reads back equal; otherwise they stay inline.
            if (!data.equals(NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap())))
                throw new IOException("verification failed for " + file);
        } catch (IOException e) {
            LOGGER.error("[npcdata] cannot store {} data of {}; kept in the NPC tag", name, id, e);
            return;
        }
        for (String root : roots) tag.remove(root);
        references(tag).putString(name, id.toString());
    }

    /** Folds this kind back into the tag (for a clone); the tag is unchanged when that fails. */
    public boolean makePortable(CompoundTag tag) {
        if (!tag.getCompound(KEY).contains(name)) return true;
        try {
            restore(tag, CustomNpcs.getLevelSaveDirectory());
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[npcdata] cannot make {} data portable", name, e);
            return false;
        }
    }

    /** Folds this kind into a saved clone read off the server thread, from the given world folder. */
    public void readPreview(CompoundTag saved, File world) throws IOException {
        if (saved.getCompound(KEY).contains(name)) restore(saved, world);
    }

    private void restore(CompoundTag tag, File world) throws IOException {
        UUID id = parse(tag.getCompound(KEY).getString(name));
        if (id == null || world == null) throw new IOException("no " + name + " data file");
        CompoundTag data = NbtIo.readCompressed(file(world, id).toPath(), NbtAccounter.unlimitedHeap());
        for (String key : data.getAllKeys()) tag.put(key, data.get(key));
        CompoundTag references = tag.getCompound(KEY);
        references.remove(name);
        if (references.isEmpty()) tag.remove(KEY);
    }

    private static CompoundTag references(CompoundTag tag) {
        if (!tag.contains(KEY)) tag.put(KEY, new CompoundTag());
        return tag.getCompound(KEY);
    }

    private static UUID parse(String value) {
        try {
            return value == null || value.isEmpty() ? null : UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // UUID.toString is hex and dashes only, so a tag's id cannot leave the kind's folder.
    private File file(File world, UUID id) {
        return new File(new File(world, "data/symebex/npcdata/" + folder), id + ".dat");
    }
}

/*
 * Captures a live entity, alone or with its whole riding tree, into one NBT compound and later
 * spawns such a compound back into a server world. The capture overloads climb to the topmost
 * vehicle, walk the passenger tree, save it, validate it through members, prune scripted NPC
 * riders in finishCapture and enforce the size cap in checkSize. spawn runs the same members
 * validation before touching the world, and it discards every entity it created unless the whole
 * graph was added. The copyRiders flag on a tool item selects between the single-entity and
 * full-tree capture.
 */
package top.symebex.clone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityNPCInterface;

import org.slf4j.LoggerFactory;

import top.symebex.persist.NpcDataExternalStore;

/** Copies and spawns complete vehicle trees without applying NBT to players. */
public final class CloneMounts {
    /**
     * Custom-data key on the tool item holding the rider-copy flag.
     */
    public static final String COPY_RIDERS = "SymeBexCopyRiders";
    /**
     * Key under which captureForEditor stores the live-entity record inside the captured tag.
     */
    public static final String SOURCE = "SymeBexCloneSource";

    private CloneMounts() {}

    /**
     * A missing key means riders are copied, so an untouched tool returns true and only an
     * explicit false turns the flag off.
     */
    public static boolean copyRiders(ItemStack tool) {
        CompoundTag tag = tool.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return !tag.contains(COPY_RIDERS) || tag.getBoolean(COPY_RIDERS);
    }

    public static void setCopyRiders(ItemStack tool, boolean value) {
        CustomData.update(DataComponents.CUSTOM_DATA, tool, tag -> tag.putBoolean(COPY_RIDERS, value));
    }

    /**
     * Same capture, plus a SymeBexCloneSource record of the live entity's network id, UUID and
     * rider flag.
     */
    public static CompoundTag captureForEditor(Entity selected, boolean riders) throws IOException {
        // The record is added after capture, so capture's size check does not include it.
        CompoundTag tag = capture(selected, riders);
        CompoundTag source = new CompoundTag();
        source.putInt("Id", selected.getId());
        source.putUUID("UUID", selected.getUUID());
        source.putBoolean("Riders", riders);
        tag.put(SOURCE, source);
        return tag;
    }

    public static CompoundTag capture(Entity selected, boolean riders) throws IOException {
        // With riders the full-tree overload runs; the code below handles the single-entity case.
        if (riders) return capture(selected);
        if (selected instanceof Player || selected.isRemoved()) {
            throw new IOException("无法复制玩家或已移除实体");
        }
        CompoundTag root = new CompoundTag();
        if (!selected.saveAsPassenger(root)) {
            throw new IOException("实体无法保存，未复制");
        }
        // The entity is saved as if it were a passenger, then its own riders are stripped so the
        // copy holds only this entity.
        root.remove("Passengers");
        root.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(selected.getType()).toString());
        // The result list is discarded; the call only validates ids, list types, finite numbers
        // and size.
        members(root);
        if (!NpcDataExternalStore.makeAllPortable(root)) {
            throw new IOException("外置数据无法读取，保留原克隆");
        }
        checkSize(root);
        return root;
    }

    /**
     * Climbs from the selected entity to the topmost vehicle, because the copy always starts from
     * the root of the riding tree.
     */
    public static CompoundTag capture(Entity selected) throws IOException {
        Entity root = selected;
        // The identity set ends up holding the selected entity and each vehicle between it and the
        // root, but not the root itself; it is empty when the selected entity rides nothing.
        Set<Entity> selectedChain = Collections.newSetFromMap(new IdentityHashMap<>());
        while (root.getVehicle() != null) {
            if (!selectedChain.add(root)) throw new IOException("骑乘关系循环，未复制");
            root = root.getVehicle();
        }
        // Walk the live passenger tree, rejecting cycles and excessive depth.
        Set<Entity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Parallel lists form a breadth-first queue: originals.get(i) sits at depth depths.get(i),
        // so the root is depth 0 and its riders are depth 1.
        List<Entity> originals = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        originals.add(root); depths.add(0);
        for (int i = 0; i < originals.size(); i++) {
            // An entity reached twice means a cycle, and a depth of 32 or more is rejected, so the
            // deepest allowed rider is at depth 31.
            if (!seen.add(originals.get(i)) || depths.get(i) > 31) {
                throw new IOException("骑乘关系循环或超过NBT安全深度，未复制");
            }
            for (Entity passenger : originals.get(i).getPassengers()) {
                originals.add(passenger); depths.add(depths.get(i) + 1);
            }
        }
        if (originals.stream().anyMatch(entity -> entity instanceof Player || entity.isRemoved())) {
            throw new IOException("骑乘组合含真实玩家或已移除成员，未复制");
        }
        CompoundTag tag = new CompoundTag();
        // save writes the passengers too, so the tag holds the whole tree.
        if (!root.save(tag)) throw new IOException("骑乘根实体无法保存，未复制");
        List<CompoundTag> members = members(tag);
        // A rider that refused to save is missing from the tag, which the count comparison with
        // the live walk catches.
        if (members.size() != originals.size()) {
            throw new IOException("有骑乘成员无法保存，未复制不完整组合");
        }
        finishCapture(root, tag, selectedChain);
        checkSize(tag);
        return tag;
    }

    /**
     * Recursively stamps each saved member with its registry id, makes external data portable and
     * prunes riders, pairing saved children with live passengers by index.
     */
    private static void finishCapture(Entity entity, CompoundTag tag, Set<Entity> selectedChain) throws IOException {
        tag.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString());
        if (!NpcDataExternalStore.makeAllPortable(tag)) throw new IOException("骑乘成员外置数据无法读取，保留原克隆");
        // Source order is required to bind each saved child to the live entity.
        List<Entity> passengers = entity.getPassengers();
        ListTag children = tag.getList("Passengers", Tag.TAG_COMPOUND);
        // Iterating backwards lets children.remove(i) run without shifting the indices of entries
        // still to be visited.
        for (int i = children.size() - 1; i >= 0; i--) {
            Entity passenger = passengers.get(i);
            CompoundTag child = children.getCompound(i);
            // Drop scripted NPC riders that are not on the selected entity's chain.
            boolean descendantSnapshot = passenger instanceof EntityNPCInterface npc
                    && npc.script.getEnabled() && !selectedChain.contains(passenger);
            // Removing the child also drops every rider beneath it; with an empty chain (selected
            // rides nothing), every scripted NPC rider is removed.
            if (descendantSnapshot) children.remove(i);
            else finishCapture(passenger, child, selectedChain);
        }
        // An empty list left after pruning is removed rather than saved as an empty Passengers
        // entry.
        if (children.isEmpty()) tag.remove("Passengers");
    }

    /** Returns the root followed by all passenger tags after finite, typed, and breadth-first validation. */
    public static List<CompoundTag> members(CompoundTag root) throws IOException {
        // Validation order is finiteness and nesting depth first, then the size cap, then a
        // breadth-first check of each member's id and Passengers list.
        if (root == null) throw new IOException("missing clone");
        ClonePreviewData.finite(root, 0);
        checkSize(root);
        List<CompoundTag> result = new ArrayList<>();
        result.add(root);
        for (int i = 0; i < result.size(); i++) {
            CompoundTag tag = result.get(i);
            if (!tag.contains("id", Tag.TAG_STRING) || tag.getString("id").isBlank()) throw new IOException("missing entity id");
            if (!tag.contains("Passengers")) continue;
            // An empty Passengers list is allowed; a non-empty one must hold compounds, which
            // makes the cast on the next line hold.
            if (!(tag.get("Passengers") instanceof ListTag list) || (!list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND)) throw new IOException("invalid Passengers");
            for (Tag child : (ListTag) tag.get("Passengers")) result.add((CompoundTag) child);
        }
        return result;
    }

    private static void checkSize(CompoundTag tag) throws IOException {
        // The cap is 2097152 bytes (2 MiB) of the tag's in-memory size estimate.
        if (tag.sizeInBytes() > 2097152) {
            throw new IOException("骑乘组合超过原生网络NBT安全大小，未复制");
        }
    }

    /**
     * Returns the root entity when every member was created and added, and null otherwise; the
     * coordinates must be finite, and the vehicle must be live and in the same world.
     */
    public static Entity spawn(CompoundTag source, double x, double y, double z, Level world, Entity vehicle) {
        if (!(world instanceof ServerLevel level) || !level.getServer().isSameThread()
                || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || vehicle != null && (vehicle.isRemoved() || vehicle.level() != world)) return null;
        List<Entity> created = new ArrayList<>();
        boolean added = false;
        try {
            // Validate the tag before any world mutation.
            List<CompoundTag> members = members(source);
            // Works on a copy, so cleanTags never alters the caller's tag.
            CompoundTag tag = source.copy();
            ServerCloneController.Instance.cleanTags(tag);
            Entity root = EntityType.loadEntityRecursive(tag,
                    level, entity -> {
                        // Throwing from the callback aborts loading; the catch below logs it, and
                        // finally discards what was already created.
                        if (entity instanceof Player) throw new IllegalArgumentException("player clone");
                        created.add(entity);
                        // Each member is placed at the target point while keeping its saved
                        // rotation; NPCs also take this point as their start position.
                        entity.moveTo(x, y, z, entity.getYRot(), entity.getXRot());
                        if (entity instanceof EntityNPCInterface npc) npc.ais.setStartPos(npc.blockPosition());
                        return entity;
                    });
            // Both counts must match the validated member count, so a member that failed to load
            // or to mount makes the spawn fail.
            if (root == null || created.size() != members.size() || root.getSelfAndPassengers().count() != created.size()) return null;
            if (vehicle != null && !root.startRiding(vehicle, true)) return null;
            // If any add fails midway, added stays false and finally discards all created
            // entities, including those already added.
            for (Entity entity : created) if (!level.addFreshEntity(entity)) return null;
            added = true;
            return root;
        } catch (Exception | LinkageError e) {
            LoggerFactory.getLogger("symebex").error("[clone] 完整骑乘生成失败", e);
            return null;
        } finally {
            // Roll back every created entity unless the whole graph was added.
            if (!added) for (Entity entity : created) entity.discard();
        }
    }
}

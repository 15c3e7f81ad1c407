package top.symebex.questtrigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Quest;

import top.symebex.questtrigger.network.PacketOpenTriggerGui;

/** The saved quest triggers of a world: block areas that give a quest to a player entering them. */
public final class QuestTriggers extends SavedData {
    private final List<Trigger> triggers = new ArrayList<>();
    private int lastId;
    // Per player, the triggers whose area held them at their last tick. Not saved, so it starts
    // empty after a restart.
    private final Map<UUID, Set<Integer>> inside = new HashMap<>();

    public static QuestTriggers get(MinecraftServer server) {
        // One instance in the overworld's data storage serves every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(QuestTriggers::new, QuestTriggers::load), "symebex_quest_triggers");
    }

    /** A block area in a dimension, both corners included, and the id of the quest it gives. */
    public record Trigger(int id, String dim, int x1, int y1, int z1, int x2, int y2, int z2, int quest) {
        public static Trigger read(CompoundTag tag) {
            return new Trigger(tag.getInt("Id"), tag.getString("Dim"), tag.getInt("X1"), tag.getInt("Y1"),
                    tag.getInt("Z1"), tag.getInt("X2"), tag.getInt("Y2"), tag.getInt("Z2"), tag.getInt("Quest"));
        }

        public CompoundTag write() {
            CompoundTag tag = new CompoundTag();
            tag.putInt("Id", id);
            tag.putString("Dim", dim);
            tag.putInt("X1", x1);
            tag.putInt("Y1", y1);
            tag.putInt("Z1", z1);
            tag.putInt("X2", x2);
            tag.putInt("Y2", y2);
            tag.putInt("Z2", z2);
            tag.putInt("Quest", quest);
            return tag;
        }

        public boolean contains(String level, BlockPos pos) {
            // The corners may be given in any order.
            return dim.equals(level) && pos.getX() >= Math.min(x1, x2) && pos.getX() <= Math.max(x1, x2)
                    && pos.getY() >= Math.min(y1, y2) && pos.getY() <= Math.max(y1, y2)
                    && pos.getZ() >= Math.min(z1, z2) && pos.getZ() <= Math.max(z1, z2);
        }
    }

    public static boolean isOp(ServerPlayer player) {
        return player.server.getPlayerList().isOp(player.getGameProfile());
    }

    /** Sends an operator the trigger they stand in, or a new one (id -1) at their block, to edit. */
    public static void open(ServerPlayer player) {
        if (!isOp(player)) return;
        String dim = player.level().dimension().location().toString();
        BlockPos pos = player.blockPosition();
        Trigger trigger = get(player.server).triggers.stream().filter(t -> t.contains(dim, pos)).findFirst()
                .orElse(new Trigger(-1, dim, pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ(), -1));
        send(player, true, trigger);
    }

    /**
     * Stores a trigger from an operator's screen: a new id for id -1, removal for a quest below 0.
     * The dimension is the operator's own.
     */
    public static void save(ServerPlayer player, CompoundTag tag) {
        if (!isOp(player)) return;
        QuestTriggers data = get(player.server);
        Trigger sent = Trigger.read(tag);
        Trigger trigger = new Trigger(sent.id < 0 ? ++data.lastId : sent.id, player.level().dimension().location().toString(),
                sent.x1, sent.y1, sent.z1, sent.x2, sent.y2, sent.z2, sent.quest);
        data.triggers.removeIf(t -> t.id == trigger.id);
        if (trigger.quest >= 0) data.triggers.add(trigger);
        data.setDirty();
        // The reply refreshes the operator's copy of the triggers without reopening the screen.
        send(player, false, trigger);
    }

    private static void send(ServerPlayer player, boolean open, Trigger trigger) {
        CompoundTag data = new CompoundTag();
        data.put("Trigger", trigger.write());
        ListTag all = new ListTag();
        for (Trigger t : get(player.server).triggers) all.add(t.write());
        data.put("Triggers", all);
        PacketDistributor.sendToPlayer(player, new PacketOpenTriggerGui(open, data));
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QuestTriggers data = get(player.server);
        String dim = player.level().dimension().location().toString();
        BlockPos pos = player.blockPosition();
        Set<Integer> before = data.inside.getOrDefault(player.getUUID(), Set.of());
        Set<Integer> now = new HashSet<>();
        for (Trigger trigger : data.triggers) {
            if (!trigger.contains(dim, pos)) continue;
            now.add(trigger.id);
            // Only a player who was outside at their last tick is entering; staying inside gives
            // nothing more. The quest controller turns down a quest the player may not take.
            Quest quest = QuestController.instance.quests.get(trigger.quest);
            if (!before.contains(trigger.id) && quest != null) PlayerQuestController.addActiveQuest(quest, player);
        }
        data.inside.put(player.getUUID(), now);
    }

    public static QuestTriggers load(CompoundTag tag, HolderLookup.Provider registries) {
        QuestTriggers data = new QuestTriggers();
        data.lastId = tag.getInt("LastId");
        ListTag list = tag.getList("Triggers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) data.triggers.add(Trigger.read(list.getCompound(i)));
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("LastId", lastId);
        ListTag list = new ListTag();
        for (Trigger trigger : triggers) list.add(trigger.write());
        tag.put("Triggers", list);
        return tag;
    }
}

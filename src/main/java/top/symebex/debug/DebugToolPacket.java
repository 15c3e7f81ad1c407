/*
 * Serves a server-side debug tool for inspecting and editing CustomNPCs quest, dialog and faction
 * state, driven by a quest wand or a faction wand. The client sends a DebugToolPacket carrying an
 * action code, which the server checks against the wand and permissions on the main thread and
 * then applies. After each action, reply builds a Snapshot (an NBT tree of categories, entries and
 * an optional detail) and sends it back. The client gets it in DebugToolsClient.accept. The
 * session and hand values travel unchanged from request to reply. open starts the exchange by
 * sending the first snapshot unprompted.
 */
package top.symebex.debug;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import noppes.npcs.CustomNpcs;
import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.controllers.DialogController;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogCategory;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import noppes.npcs.packets.server.SPacketQuestCompletionCheck;
import noppes.npcs.quests.QuestItem;

import top.symebex.debug.client.DebugToolsClient;
import top.symebex.mixin.QuestCompletionAccess;
import top.symebex.quest.QuestCraft;
import top.symebex.quest.QuestExplore;
import top.symebex.questtrigger.ModRegistry;

/**
 * The same fields serve both wands: quests selects the mode, id is the quest, dialog or faction
 * id, points is a new value or objective progress, and target is a player UUID string used only in
 * faction mode.
 */
public record DebugToolPacket(boolean quests, int action, int id, int points, int objective, String target,
                                  long session, InteractionHand hand) implements CustomPacketPayload {
        /**
         * Quest and faction codes overlap (ACCEPT and SET_POINTS are both 1), so an action is only
         * meaningful together with the quests flag. REFRESH (0) is shared and only re-sends the
         * snapshot.
         */
        public static final int REFRESH = 0, ACCEPT = 1, ABANDON = 2, CLEAR = 3, RESTART = 4, FINISH = 5, PROGRESS = 6, REWARD = 7, DIALOGS = 8,
                SET_POINTS = 1, SET_DEFAULT = 2, ADD_POINTS = 3, RESET_POINTS = 4, HOSTILE = 5, NEUTRAL = 6, FRIENDLY = 7;
        /**
         * The id strings of this type and Snapshot.TYPE must match on both sides; open checks the
         * client for Snapshot.TYPE before sending anything.
         */
        public static final Type<DebugToolPacket> TYPE = new Type<>(ResourceLocation.parse("symebex:debug_tools_v3"));
        /**
         * The writer and reader must keep the same field order. The action goes out as one byte
         * and comes back unsigned, so it arrives in 0..255. The target is capped at 36 characters,
         * the length of a UUID string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DebugToolPacket> STREAM_CODEC = StreamCodec.of(
                (b, p) -> {
                    b.writeBoolean(p.quests);
                    b.writeByte(p.action);
                    b.writeInt(p.id);
                    b.writeInt(p.points);
                    b.writeInt(p.objective);
                    b.writeUtf(p.target, 36);
                    b.writeLong(p.session);
                    b.writeEnum(p.hand);
                },
                b -> new DebugToolPacket(b.readBoolean(), b.readUnsignedByte(), b.readInt(), b.readInt(), b.readInt(),
                        b.readUtf(36), b.readLong(), b.readEnum(InteractionHand.class))
        );

        @Override
        public Type<DebugToolPacket> type() { return TYPE; }

        /**
         * Client-side helper that wraps the arguments in a packet and sends it to the server.
         */
        public static void send(boolean quests, int action, int id, int points, int objective, String target,
                                long session, InteractionHand hand) {
                PacketDistributor.sendToServer(new DebugToolPacket(quests, action, id, points, objective, target, session, hand));
        }

        /**
         * Grants access only when all four checks pass: the given hand holds the wand for the
         * mode, the player is an operator if CustomNpcs.OpsOnly is set, and the player has both
         * the NPC GUI permission and the global quest or faction permission.
         */
        public static boolean allowed(ServerPlayer player, InteractionHand hand, boolean quests) {
                return player.getItemInHand(hand).is(quests ? ModRegistry.QUEST_WAND.get() : ModRegistry.FACTION_WAND.get())
                        && (!CustomNpcs.OpsOnly || player.server.getPlayerList().isOp(player.getGameProfile()))
                        && CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_GUI)
                        && CustomNpcsPermissions.hasPermission(player, quests ? CustomNpcsPermissions.GLOBAL_QUEST : CustomNpcsPermissions.GLOBAL_FACTION);
        }

        /**
         * Entry point when a wand is used. It answers with a permission message, or with an
         * initial snapshot whose open flag is true.
         */
        public static void open(ServerPlayer player, InteractionHand hand, boolean quests) {
                if (!allowed(player, hand, quests)) {
                        player.sendSystemMessage(Component.translatable("availability.permission"));
                        return;
                }
                // The snapshot is only sent when the client has registered the snapshot channel,
                // which avoids sending a payload the client cannot decode.
                if (NetworkRegistry.hasChannel(player.connection, Snapshot.TYPE.id())) {
                        // System.nanoTime() supplies the session number that later requests echo
                        // back. The selected id is -1 and the result and error strings are empty.
                        reply(player, quests, player, System.nanoTime(), hand, true, -1, "", "");
                }
        }

        /**
         * enqueueWork moves processing onto the server thread. Packets not sent by a ServerPlayer
         * are ignored.
         */
        public static void handle(DebugToolPacket packet, IPayloadContext context) {
                context.enqueueWork(() -> {
                        if (context.player() instanceof ServerPlayer player) packet.handle(player);
                });
        }

        /**
         * Handles one request. The action, hand and permissions are checked again here, because
         * the packet content comes from the client.
         */
        private void handle(ServerPlayer sender) {
                // Valid codes are 0..8 in quest mode and 0..7 in faction mode. Anything else, or a
                // player who fails allowed, is dropped without a reply.
                if (action < 0 || action > (quests ? DIALOGS : FRIENDLY) || !allowed(sender, hand, quests)) return;
                // The dialog listing needs the extra global dialog permission. It replies with its
                // own snapshot and skips the quest and faction path below.
                if (quests && action == DIALOGS) {
                        if (!CustomNpcsPermissions.hasPermission(sender, CustomNpcsPermissions.GLOBAL_DIALOG)) return;
                        CompoundTag snapshot = new CompoundTag();
                        snapshot.putBoolean("Dialogs", true);
                        ListTag categories = new ListTag();
                        // The set of dialog ids this sender has read; each listed dialog is
                        // flagged against it.
                        var read = PlayerData.get(sender).dialogData.dialogsRead;
                        for (DialogCategory category : DialogController.instance.categories.values()) {
                                CompoundTag cat = new CompoundTag();
                                cat.putInt("Id", category.id);
                                cat.putString("Title", category.title);
                                ListTag dialogs = new ListTag();
                                for (Dialog dialog : category.dialogs.values()) {
                                        CompoundTag item = new CompoundTag();
                                        item.putInt("Id", dialog.id);
                                        item.putString("Title", dialog.title);
                                        item.putBoolean("Read", read.contains(dialog.id));
                                        dialogs.add(item);
                                        // When the request id matches a dialog, that entry is
                                        // copied and the copy gets the dialog text as Detail, so
                                        // the list entry itself stays text-free.
                                        if (dialog.id == id) {
                                                CompoundTag detail = item.copy();
                                                detail.putString("Text", dialog.text);
                                                snapshot.put("Detail", detail);
                                        }
                                }
                                cat.put("Dialogs", dialogs);
                                categories.add(cat);
                        }
                        snapshot.put("Entries", categories);
                        PacketDistributor.sendToPlayer(sender, new Snapshot(true, session, hand, false, snapshot));
                        return;
                }
                // In quest mode the sender is always the subject. In faction mode the subject is
                // the online player named by the target UUID.
                ServerPlayer selected = sender;
                if (!quests) {
                        try {
                                // A malformed UUID string throws IllegalArgumentException, which
                                // ends the request silently. A well-formed UUID of a player who is
                                // not online returns null and is reported below.
                                selected = sender.server.getPlayerList().getPlayer(UUID.fromString(target));
                        } catch (IllegalArgumentException ignored) {
                                return;
                        }
                        if (selected == null) {
                                sender.sendSystemMessage(Component.translatable("symebex.debug.playerOffline"));
                                return;
                        }
                }
                // result holds a translation key for the client to show, and error holds the
                // exception text when a quest change fails.
                String result = "", error = "";
                if (action != REFRESH) {
                        if (quests) {
                                try {
                                        // A CustomNPCsException from the quest controllers becomes
                                        // an operationFailed result with its message, and the
                                        // snapshot is still sent.
                                        result = changeQuest(sender);
                                } catch (CustomNPCsException exception) {
                                        result = "symebex.debug.operationFailed";
                                        error = exception.getMessage();
                                }
                                // Quest data is marked for client sync and saved after every
                                // non-refresh action, including failed or rejected ones.
                                PlayerData data = PlayerData.get(sender);
                                data.updateClient = true;
                                data.save(true);
                        } else {
                                // An unknown faction id is answered with the missing result and
                                // nothing is changed.
                                Faction faction = FactionController.instance.getFaction(id);
                                if (faction == null) {
                                        reply(sender, false, selected, session, hand, false, id, "symebex.debug.missing", "");
                                        return;
                                }
                                // SET_DEFAULT changes the faction itself. This changes the shown
                                // points of every player who has no stored value for it.
                                if (action == SET_DEFAULT) {
                                        faction.defaultPoints = points;
                                        FactionController.instance.saveFaction(faction);
                                } else {
                                        PlayerData data = PlayerData.get(selected);
                                        var values = data.factionData.factionData;
                                        // The value is computed in long so that overflow can be
                                        // detected. Example: with stored 2147483600 and ADD_POINTS
                                        // of 100, the value is 2147483700, which exceeds
                                        // Integer.MAX_VALUE and is rejected. ADD_POINTS starts
                                        // from the faction default when the player has no stored
                                        // value.
                                        long value = switch (action) {
                                                case ADD_POINTS -> (long) values.getOrDefault(id, faction.defaultPoints) + points;
                                                // one point below the lower of both thresholds
                                                case HOSTILE -> (long) Math.min(faction.neutralPoints, faction.friendlyPoints) - 1L;
                                                // NEUTRAL and FRIENDLY set the player exactly to
                                                // that threshold.
                                                case NEUTRAL -> faction.neutralPoints;
                                                case FRIENDLY -> faction.friendlyPoints;
                                                default -> points;
                                        };
                                        // && binds before ||, so NEUTRAL is refused only when
                                        // neutralPoints is not below friendlyPoints. Every action
                                        // is also refused when the value falls outside the int
                                        // range. Example: neutral 0 and friendly 100 let NEUTRAL
                                        // store 0.
                                        if (action == NEUTRAL && faction.neutralPoints >= faction.friendlyPoints || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                                                reply(sender, false, selected, session, hand, false, id, "symebex.debug.invalidRange", "");
                                                return;
                                        }
                                        // Removing the entry makes the player inherit the faction
                                        // default again. RESET_POINTS still passes the range check
                                        // above, since its value is the plain int points.
                                        if (action == RESET_POINTS) values.remove(id);
                                        else values.put(id, (int) value);
                                        data.save(true);
                                }
                                result = "symebex.debug.saved";
                        }
                }
                // Quest mode sends the id so the snapshot includes that quest's detail. Faction
                // mode echoes the chosen target back.
                reply(sender, quests, selected, session, hand, false, id, result, error);
        }

        /**
         * Applies one quest action to the sender and returns a translation key describing the
         * outcome.
         */
        private String changeQuest(ServerPlayer player) {
                Quest quest = QuestController.instance.quests.get(id);
                if (quest == null) return "symebex.debug.missing";
                var data = PlayerData.get(player).questData;
                switch (action) {
                        case ACCEPT -> PlayerQuestController.addActiveQuest(quest, player);
                        // ABANDON only drops the active entry, while CLEAR also forgets
                        // completion, so the quest counts as never taken.
                        case ABANDON -> data.activeQuests.remove(id);
                        case CLEAR -> {
                                data.activeQuests.remove(id);
                                data.finishedQuests.remove(id);
                        }
                        // RESTART clears both records first, so addActiveQuest sees a fresh quest.
                        case RESTART -> {
                                data.activeQuests.remove(id);
                                data.finishedQuests.remove(id);
                                PlayerQuestController.addActiveQuest(quest, player);
                        }
                        case FINISH -> PlayerQuestController.setQuestFinished(quest, player);
                        // Progress edits need an active quest. Quests whose interface is a
                        // QuestItem but not a QuestCraft, and QuestExplore quests, are refused.
                        case PROGRESS -> {
                                if (!data.activeQuests.containsKey(id)) return "symebex.debug.notActive";
                                if (quest.questInterface instanceof QuestItem && !(quest.questInterface instanceof QuestCraft)) {
                                        return "symebex.debug.inventoryProgress";
                                }
                                if (quest.questInterface instanceof QuestExplore) return "symebex.debug.readOnlyProgress";
                                var goals = quest.questInterface.getObjectives(player);
                                // The objective index must be within the objectives array, and
                                // points must lie in 0..max inclusive. Example: with a max of 5, 5
                                // is accepted and 6 is rejected.
                                if (objective < 0 || objective >= goals.length || points < 0 || points > goals[objective].getMaxProgress()) {
                                        return "symebex.debug.invalidRange";
                                }
                                goals[objective].setProgress(points);
                        }
                        case REWARD -> {
                                if (!data.activeQuests.containsKey(id)) return "symebex.debug.notActive";
                                // The server-side completion check packet is built with this
                                // player and run through the mixin accessor. The outcome is then
                                // read from whether the quest is still active.
                                SPacketQuestCompletionCheck packet = new SPacketQuestCompletionCheck(id);
                                packet.player = player;
                                ((QuestCompletionAccess) packet).symebex$complete();
                                return data.activeQuests.containsKey(id) ? "symebex.debug.notCompleted" : "symebex.debug.rewardReceived";
                        }
                        // Only reachable if handle lets an unhandled code through, since REFRESH
                        // never gets here.
                        default -> throw new IllegalStateException("Unknown quest action");
                }
                // ACCEPT and RESTART report a rejection when the quest did not become active.
                // FINISH reports that no reward was given, and everything else reports saved.
                return (action == ACCEPT || action == RESTART) && !data.activeQuests.containsKey(id) ? "symebex.debug.questRejected"
                        : action == FINISH ? "symebex.debug.finishedNoReward" : "symebex.debug.saved";
        }

        /**
         * Builds the snapshot for either mode and sends it to the sender. Quest entries always
         * come from the sender's data. Faction points come from target.
         */
        private static void reply(ServerPlayer sender, boolean quests, ServerPlayer target, long session,
                                  InteractionHand hand, boolean open, int selected, String result, String error) {
                CompoundTag data = new CompoundTag();
                data.putString("Result", result);
                data.putString("Error", error);
                ListTag entries = new ListTag();
                if (quests) {
                        var questData = PlayerData.get(sender).questData;
                        var active = questData.activeQuests;
                        for (QuestCategory category : QuestController.instance.categories.values()) {
                                CompoundTag cat = new CompoundTag();
                                cat.putInt("Id", category.id);
                                cat.putString("Title", category.title);
                                ListTag tasks = new ListTag();
                                for (Quest quest : category.quests.values()) {
                                        CompoundTag task = new CompoundTag();
                                        task.putInt("Id", quest.id);
                                        task.putString("Title", quest.title);
                                        task.putBoolean("Active", active.containsKey(quest.id));
                                        task.putBoolean("Finished", questData.finishedQuests.containsKey(quest.id));
                                        // Completed is true only when the quest is active and its
                                        // active record is marked completed.
                                        task.putBoolean("Completed", active.containsKey(quest.id) && active.get(quest.id).isCompleted);
                                        tasks.add(task);
                                }
                                cat.put("Quests", tasks);
                                entries.add(cat);
                        }
                        // The detail block appears only when the selected id names an existing
                        // quest.
                        Quest quest = QuestController.instance.quests.get(selected);
                        if (quest != null) {
                                CompoundTag detail = new CompoundTag();
                                detail.putInt("Id", quest.id);
                                detail.putInt("Type", quest.type);
                                detail.putString("Completer", quest.completerNpc);
                                // Editable uses the same type checks as the PROGRESS action, so
                                // the client can hide controls the server would refuse.
                                detail.putBoolean("Editable", (!(quest.questInterface instanceof QuestItem)
                                        || quest.questInterface instanceof QuestCraft)
                                        && !(quest.questInterface instanceof QuestExplore));
                                ListTag goals = new ListTag();
                                // Objectives are listed only for an active quest, and each is
                                // indexed by its position, which is the objective number PROGRESS
                                // expects.
                                if (active.containsKey(selected)) {
                                        var objectives = quest.questInterface.getObjectives(sender);
                                        for (int i = 0; i < objectives.length; i++) {
                                                var goal = objectives[i];
                                                CompoundTag entry = new CompoundTag();
                                                entry.putInt("Id", i);
                                                entry.putString("Text", goal.getText());
                                                entry.putInt("Progress", goal.getProgress());
                                                entry.putInt("Max", goal.getMaxProgress());
                                                goals.add(entry);
                                        }
                                }
                                detail.put("Objectives", goals);
                                data.put("Detail", detail);
                        }
                } else {
                        data.putString("Target", target.getUUID().toString());
                        ListTag players = new ListTag();
                        // Every online player is listed so the client can pick a new target UUID.
                        for (ServerPlayer player : sender.server.getPlayerList().getPlayers()) {
                                CompoundTag entry = new CompoundTag();
                                entry.putString("Id", player.getUUID().toString());
                                entry.putString("Title", player.getGameProfile().getName());
                                players.add(entry);
                        }
                        data.put("Players", players);
                        var points = PlayerData.get(target).factionData.factionData;
                        for (Faction faction : FactionController.instance.factions.values()) {
                                CompoundTag entry = new CompoundTag();
                                entry.putInt("Id", faction.id);
                                entry.putString("Title", faction.name);
                                // Players with no stored value show the faction default, and
                                // Inherited marks that case.
                                entry.putInt("Points", points.getOrDefault(faction.id, faction.defaultPoints));
                                entry.putInt("Default", faction.defaultPoints);
                                entry.putInt("Neutral", faction.neutralPoints);
                                entry.putInt("Friendly", faction.friendlyPoints);
                                entry.putBoolean("Inherited", !points.containsKey(faction.id));
                                entries.add(entry);
                        }
                }
                data.put("Entries", entries);
                PacketDistributor.sendToPlayer(sender, new Snapshot(quests, session, hand, open, data));
        }

        /**
         * Server-to-client reply carrying the session and hand from the request, whether the tool
         * should open, and the NBT tree built by reply.
         */
        public record Snapshot(boolean quests, long session, InteractionHand hand, boolean open, CompoundTag data)
                        implements CustomPacketPayload {
                public static final Type<Snapshot> TYPE = new Type<>(ResourceLocation.parse("symebex:debug_tools_snapshot_v3"));
                /**
                 * Field order must match between writer and reader. The NBT payload is written
                 * last.
                 */
                public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> STREAM_CODEC = StreamCodec.of(
                        (b, p) -> { b.writeBoolean(p.quests); b.writeLong(p.session); b.writeEnum(p.hand); b.writeBoolean(p.open); b.writeNbt(p.data); },
                        b -> new Snapshot(b.readBoolean(), b.readLong(), b.readEnum(InteractionHand.class), b.readBoolean(), b.readNbt())
                );

                @Override
                public Type<Snapshot> type() { return TYPE; }

                /**
                 * The client handler moves the snapshot onto the main thread before
                 * DebugToolsClient processes it.
                 */
                public static void handle(Snapshot packet, IPayloadContext context) {
                        context.enqueueWork(() -> DebugToolsClient.accept(packet));
                }
        }
}

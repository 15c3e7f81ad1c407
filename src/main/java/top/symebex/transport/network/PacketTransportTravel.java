/*
 * Carries a client's request to travel from a transporter NPC to a chosen station, and carries it
 * out on the server. The record's three fields cross the wire through encode and decode in a fixed
 * order. handle moves to the server thread, resolves the NPC this player is editing and that NPC's
 * current station, then hands off to travel. travel runs the checks, charges the fare and
 * teleports. Nothing is charged unless every check passes and the role event is not cancelled.
 */
package top.symebex.transport.network;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.EventHooks;
import noppes.npcs.NoppesUtilServer;
import noppes.npcs.api.event.RoleEvent;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketDimensionTeleport;
import noppes.npcs.roles.RoleTransporter;

import top.symebex.transport.TransportFare;

/**
 * 客户端选定传送目标后发起的传送请求。
 *
 * <p>客户端传 NPC 实体 id、目标站 id、以及它确认过的那一版 fare。
 *
 * <p>校验顺序:
 * <ol>
 *   <li>玩家正在编辑的就是 NPC {@code npcId}, 且其角色是交通员;</li>
 *   <li>NPC 是活体, 与玩家同世界, 距离不超过 8 格;</li>
 *   <li>目标站存在且不是当前站, 且是 default 站或玩家已解锁;</li>
 *   <li>{@link TransportFare#of} 算出的 fare 已启用, 且与客户端确认的版本一致;</li>
 *   <li>背包里的物品足够支付;</li>
 *   <li>fire {@link RoleEvent.TransporterUseEvent}, 取消就不传也不扣;</li>
 *   <li>扣费后传送.</li>
 * </ol>
 */
public record PacketTransportTravel(int npcId, int targetId, CompoundTag agreedFare)
                implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<PacketTransportTravel> TYPE = new CustomPacketPayload.Type<>(
                        ResourceLocation.fromNamespaceAndPath("symebex", "transport_travel"));

        /**
         * Delegates to encode and decode, so the wire layout is defined in one place only.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PacketTransportTravel> STREAM_CODEC = StreamCodec
                        .of((buf, p) -> p.encode(buf), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Field order (npc id, target id, fare tag) must mirror decode exactly; any mismatch would
         * make the receiver read the values into the wrong fields.
         */
        public void encode(FriendlyByteBuf buf) {
            buf.writeVarInt(npcId);
            buf.writeVarInt(targetId);
            buf.writeNbt(agreedFare);
        }

        public static PacketTransportTravel decode(FriendlyByteBuf buf) {
            // readNbt can yield null; a null agreedFare then fails fare.equals and the request is
            // refused with the fare-changed message.
            return new PacketTransportTravel(buf.readVarInt(), buf.readVarInt(), buf.readNbt());
        }

        public void handle(IPayloadContext context) {
            // Queued onto the main thread because the checks read entities, inventories and player
            // data.
            context.enqueueWork(() -> {
                if (!(context.player() instanceof ServerPlayer player))
                    return;
                EntityNPCInterface npc = NoppesUtilServer.getEditingNpc(player);
                // The id must match the NPC the server already records as being edited by this
                // player; any other id is dropped without a reply.
                if (npc == null || npc.getId() != npcId)
                    return;
                if (!(npc.role instanceof RoleTransporter role))
                    return;
                TransportLocation source = role.getLocation();
                if (source == null || source.category == null)
                    return;
                // If the lookup finds no station for targetId, the null target is rejected in
                // travel.
                travel(player, npc, source, source.category.locations.get(targetId), agreedFare);
            });
        }

        private static void travel(ServerPlayer player, EntityNPCInterface npc,
                        TransportLocation source, TransportLocation target, CompoundTag agreedFare) {
            if (!npc.isAlive() || npc.level() != player.level())
                return;
            // Squared distance avoids a square root: 64 = 8 × 8, so a player 8 blocks away passes
            // and one 8.1 blocks away (65.61) fails.
            if (npc.distanceToSqr(player) > 64)
                return;
            if (target == null || target.id == source.id)
                return;
            // default 站总是可达; 其他站需玩家已解锁.
            if (!target.isDefault() && !PlayerData.get(player).transportData.transports.contains(target.id))
                return;
            // 重新从站点算一遍 fare: 未启用或与客户端确认的版本不一致就拦下.
            CompoundTag fare = TransportFare.of(source);
            if (!fare.getBoolean("Enabled") || !fare.equals(agreedFare)) {
                player.sendSystemMessage(Component.translatable("symebex.transporter.fare.changed"));
                return;
            }
            // 先试扣 (不真正扣除), 不够就直接返回, 背包不动.
            List<ItemStack> costs = TransportFare.items(fare, player.registryAccess());
            if (!TransportFare.pay(player.getInventory(), costs, false)) {
                player.sendSystemMessage(Component.translatable("symebex.transporter.fare.missing"));
                return;
            }
            // 事件被取消就不传也不扣.
            RoleEvent.TransporterUseEvent event = new RoleEvent.TransporterUseEvent(player, npc.wrappedNPC, target);
            // Returning true means a handler cancelled the use; only the dry-run pay has happened
            // so far, so the inventory is still untouched.
            if (EventHooks.onNPCRole(npc, event))
                return;
            // The real charge is checked again; if it reports failure, the player is told and is
            // not moved.
            if (!TransportFare.pay(player.getInventory(), costs, true)) {
                player.sendSystemMessage(Component.translatable("symebex.transporter.fare.missing"));
                return;
            }
            // 已真正扣费, 传送.
            SPacketDimensionTeleport.teleportPlayer(player, target.pos.getX(), target.pos.getY(), target.pos.getZ(),
                            target.dimension);
        }
}

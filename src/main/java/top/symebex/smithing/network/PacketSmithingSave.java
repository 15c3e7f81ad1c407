/*
 * Carries an edit from the recipe editor to the server: the recipe id, a name of up to 64
 * characters, two flags, and the availability conditions as NBT. Item stacks are not in the
 * packet; the handler copies them from the sender's open ContainerSmithingRecipes. It then
 * enforces the slot rule and writes the recipe to SmithingRecipeRegistry as an update or a
 * creation, depending on the sign of the id. On success it refreshes that recipe and syncs the
 * list.
 */
package top.symebex.smithing.network;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.smithing.ContainerSmithingRecipes;
import top.symebex.smithing.SmithingRecipeData;
import top.symebex.smithing.SmithingRecipeManager;
import top.symebex.smithing.SmithingRecipeRegistry;

/** 客户端 → 服务端:保存槽位条件/名称。id<0 新建,>=0 更新。
 *  槽位物品不由包携带,取 ContainerSmithingRecipes 服务端快照 */
public record PacketSmithingSave(
        int id,
        String name,
        boolean nameOnly,
        boolean shapeless,
        CompoundTag availability
) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    public static final CustomPacketPayload.Type<PacketSmithingSave> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smithing_save"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmithingSave> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.id);
                        // A null name is encoded as an empty string, and the 64-character limit
                        // applies on both write and read.
                        buf.writeUtf(p.name == null ? "" : p.name, 64);
                        buf.writeBoolean(p.nameOnly);
                        buf.writeBoolean(p.shapeless);
                        buf.writeNbt(p.availability);
                    },
                    buf -> new PacketSmithingSave(buf.readVarInt(), buf.readUtf(64), buf.readBoolean(), buf.readBoolean(), buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketSmithingSave packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sender) || !sender.hasPermissions(2)) {
                LOGGER.debug("[smithing] Save拒绝: 无发送者或权限不足 player={}", ctx.player() == null ? "?" : ctx.player().getGameProfile().getName());
                return;
            }
            // Availability is loaded with the player's registry access before the container check,
            // so a rejection further down simply discards the built object.
            SmithingRecipeData d = new SmithingRecipeData();
            d.id = packet.id;
            d.name = packet.name == null ? "" : packet.name;
            d.nameOnly = packet.nameOnly;
            d.shapeless = packet.shapeless;
            d.availability.load(sender.registryAccess(), packet.availability);
            AbstractContainerMenu menu = sender.containerMenu;
            if (menu instanceof ContainerSmithingRecipes c) {
                // 取服务端容器中的物品快照
                d.template = c.getTemplate().copy();
                d.base = c.getBase().copy();
                d.addition = c.getAddition().copy();
                d.result = c.getOutput().copy();
            } else {
                LOGGER.debug("[smithing] Save拒绝: 未打开编辑容器 player={}", sender.getGameProfile().getName());
                return;
            }
            // 槽位条件:至少输入一槽非空,结果必放
            boolean anyInput = !d.template.isEmpty() || !d.base.isEmpty() || !d.addition.isEmpty();
            if (!anyInput || d.result.isEmpty()) {
                LOGGER.debug("[smithing] Save拒绝: 槽位条件不满足 t={} b={} a={} r={} (规则=输入至少一且结果必放)",
                        !d.template.isEmpty(), !d.base.isEmpty(), !d.addition.isEmpty(), !d.result.isEmpty());
                return;
            }
            // Registry writes use the server-wide registry access rather than the player's, which
            // was used only to parse availability.
            RegistryAccess.Frozen registries = sender.server.registryAccess();
            // id>=0 更新,否则新建
            boolean ok = d.id >= 0
                    ? SmithingRecipeRegistry.update(registries, d)
                    : SmithingRecipeRegistry.create(registries, d) != null;
            // A failed write stops before updateRecipe and the sync, so clients keep their current
            // lists.
            if (!ok) {
                LOGGER.debug("[smithing] Save拒绝: Registry写入失败 id={}", d.id);
                return;
            }
            // 更新该配方并同步给玩家
            SmithingRecipeManager.updateRecipe(sender.server, d.id);
            SmithingRecipeManager.syncToPlayers(sender.server);
        });
    }
}

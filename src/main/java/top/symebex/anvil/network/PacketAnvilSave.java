/*
 * Creates or updates an anvil recipe from an operator's editor. The client sends only metadata:
 * id, name, cost, two flags and availability NBT. The handler builds an AnvilRecipeData from it
 * and takes the three item stacks from the server-side ContainerAnvilRecipes the sender has open.
 * It rejects the save unless all three stacks are filled, then writes to AnvilRecipeRegistry. A
 * negative id creates a recipe and any other id updates one; on success the container's selectedId
 * is set and the list is sent out again.
 */
package top.symebex.anvil.network;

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

import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.anvil.ContainerAnvilRecipes;

/** 客户端 → 服务端：保存/新建/修改方案。id<0 = 新建；其它 = 修改。成功后刷新容器的 selectedId。 */
public record PacketAnvilSave(
        int id, String name, int expCost, boolean nameOnly, boolean shapeless,
        CompoundTag availability
) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");


    public static final Type<PacketAnvilSave> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_save"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketAnvilSave> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The reader below consumes the fields in this same order; reordering one side
                // alone corrupts every later field.
                buf.writeVarInt(p.id);
                // Names are capped at 64 characters; null is sent as empty, and readUtf(64) fails
                // on anything longer.
                buf.writeUtf(p.name == null ? "" : p.name, 64);
                buf.writeInt(p.expCost);
                buf.writeBoolean(p.nameOnly);
                buf.writeBoolean(p.shapeless);
                buf.writeNbt(p.availability);
            },
            buf -> new PacketAnvilSave(
                    buf.readVarInt(), buf.readUtf(64),
                    buf.readInt(), buf.readBoolean(), buf.readBoolean(),
                    buf.readNbt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketAnvilSave packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer sender && sender.hasPermissions(2)) {
                AnvilRecipeData d = new AnvilRecipeData();
                d.id = packet.id;
                d.name = packet.name == null ? "" : packet.name;
                // Clamps cost to plus or minus 32767; for example 50000 becomes 32767 and -40000
                // becomes -32767.
                d.expCost = Math.max(-32767, Math.min(32767, packet.expCost));
                d.nameOnly = packet.nameOnly;
                d.shapeless = packet.shapeless;
                d.availability.load(sender.registryAccess(), packet.availability);
                // 仅使用容器内存中的编辑槽位（A/B/result），不信任客户端ItemStack
                AbstractContainerMenu m = sender.containerMenu;
                if (m instanceof ContainerAnvilRecipes c) {
                    // Copies keep the stored recipe from sharing stack instances with the live
                    // editor slots.
                    d.inputA = c.getInputA().copy();
                    d.inputB = c.getInputB().copy();
                    d.result = c.getOutput().copy();
                } else {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Save拒绝: 未打开编辑容器 player={}", sender.getGameProfile().getName());
                    return;
                }
                // 基础校验：配方必须包含输入A、输入B和结果物品
                if (d.inputA.isEmpty() || d.inputB.isEmpty() || d.result.isEmpty()) {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Save拒绝: 槽位条件不满足 a={} b={} r={} (规则=A/B/结果全必放)", !d.inputA.isEmpty(), !d.inputB.isEmpty(), !d.result.isEmpty());
                    return;
                }
                // update reports success as a boolean while create signals failure with null,
                // hence the two different tests.
                boolean success = d.id >= 0 ? AnvilRecipeRegistry.update(sender.server.registryAccess(), d) : AnvilRecipeRegistry.create(sender.server.registryAccess(), d) != null;
                if (!success) {
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Save拒绝: Registry写入失败 id={}", d.id);
                    return;
                }
                // c is still in scope here because the non-container branch returns early;
                // selectedId takes d.id as it stands after the registry call.
                c.selectedId = d.id;
                // Sync happens only after a successful write, so failed saves send nothing.
                AnvilRecipeRegistry.syncToPlayers(sender.server);
            } else {
                if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Save拒绝: 无发送者或权限不足 player={}",
                        context.player() == null ? "?" : context.player().getGameProfile().getName());
            }
        });
    }
}

/*
 * Points an operator's open recipe editor at one stored recipe, or clears it. A non-negative id is
 * looked up in AnvilRecipeRegistry and the packet is ignored if that id is absent; a negative id
 * deselects. The handler empties the container's three slots and returns any real items to the
 * player. It then fills the slots with copies of the recipe's inputs and result, flags them as
 * previews, and pushes the slot changes to the client.
 */
package top.symebex.anvil.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.anvil.AnvilRecipeData;
import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.anvil.ContainerAnvilRecipes;

/** 客户端 → 服务端：选中方案（仅 OP）。id<0 表示清空/未选择。 */
public record PacketAnvilSelect(int id) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");


    public static final Type<PacketAnvilSelect> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "anvil_select"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketAnvilSelect> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.id),
            buf -> new PacketAnvilSelect(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketAnvilSelect packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && player.hasPermissions(2)) {
                AbstractContainerMenu m = player.containerMenu;
                if (m instanceof ContainerAnvilRecipes c) {
                    AnvilRecipeData d = packet.id >= 0 ? AnvilRecipeRegistry.get(player.server.registryAccess(), packet.id) : null;
                    if (packet.id >= 0 && d == null) return; // 不存在的无效id
                    // For any negative id d is null, so selection resets to -1.
                    c.selectedId = d == null ? -1 : d.id;
                    // 先清空旧槽位，非预览物品退还给玩家（背包满则掉落）
                    for (int i = 0; i < 3; i++) {
                        ItemStack old = c.recipe.getItem(i);
                        if (!old.isEmpty()) {
                            c.recipe.setItem(i, ItemStack.EMPTY);
                            // Preview stacks are copies of stored recipe items, so they are
                            // discarded; only slots not flagged as preview give their item back.
                            if (!c.slotPreview[i] && !player.getInventory().add(old)) {
                                player.drop(old, false);
                            }
                        }
                    }
                    // 回填槽位（选中=预览占位）
                    c.recipe.setItem(0, d == null ? ItemStack.EMPTY : d.inputA.copy());
                    c.recipe.setItem(1, d == null ? ItemStack.EMPTY : d.inputB.copy());
                    c.recipe.setItem(2, d == null ? ItemStack.EMPTY : d.result.copy());
                    // All three flags follow d together, true after selecting and false after
                    // clearing, so the next clear knows which items to discard.
                    for (int i = 0; i < 3; i++) c.slotPreview[i] = d != null;
                    // Sends the changed slots to the client now rather than waiting for a later
                    // update.
                    c.broadcastChanges();
                    return;
                } else {
                    // Without an open editor nothing changes beyond this debug log.
                    if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Select拒绝: 未打开编辑容器 id={} player={}", packet.id, player.getGameProfile().getName());
                }
            } else {
                if (LOGGER.isDebugEnabled()) LOGGER.debug("[anvil] Select拒绝: 无发送者或权限不足 player={}",
                        context.player() == null ? "?" : context.player().getGameProfile().getName());
            }
        });
    }
}

/*
 * Switches which recipe the open editor shows. On the main thread it first checks permission and
 * that the editor is open. It records the id on the container and clears the four slots, returning
 * any stacks the player placed. It then fills the slots with copies of the selected recipe's
 * stacks, or leaves them empty when the registry has no recipe for the id. Finally it broadcasts
 * the container change.
 */
package top.symebex.smithing.network;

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

import top.symebex.smithing.ContainerSmithingRecipes;
import top.symebex.smithing.SmithingRecipeData;
import top.symebex.smithing.SmithingRecipeRegistry;

/** 客户端 → 服务端:编辑器选配方。id 无对应配方时为空白;否则载入该配方 */
public record PacketSmithingSelect(int id) implements CustomPacketPayload {
    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");
    public static final CustomPacketPayload.Type<PacketSmithingSelect> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "smithing_select"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSmithingSelect> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.id),
                    buf -> new PacketSmithingSelect(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(PacketSmithingSelect packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            if (!player.hasPermissions(2)) {
                LOGGER.debug("[smithing] Select拒绝: 无发送者或权限不足 player={}", player == null ? "?" : player.getGameProfile().getName());
                return;
            }
            AbstractContainerMenu menu = player.containerMenu;
            if (!(menu instanceof ContainerSmithingRecipes c)) {
                LOGGER.debug("[smithing] Select拒绝: 未打开编辑容器 id={} player={}", packet.id, player.getGameProfile().getName());
                return;
            }
            // selectedId is set even when no recipe exists for the id, so a blank selection is
            // also remembered on the container.
            c.selectedId = packet.id;
            SmithingRecipeData d = SmithingRecipeRegistry.get(packet.id);
            // 清空槽位,非预览物品退回背包,放不下则掉落
            for (int i = 0; i < 4; i++) {
                ItemStack old = c.recipe.getItem(i);
                if (!old.isEmpty()) {
                    // The slot is emptied before the stack is handed back, so the same stack never
                    // sits in both the slot and the inventory.
                    c.recipe.setItem(i, ItemStack.EMPTY);
                    // Stacks flagged as preview are registry copies and are just discarded. Only
                    // stacks the player put in go back to the inventory, and if add returns false
                    // they are dropped into the world instead.
                    if (!c.slotPreview[i] && !player.getInventory().add(old)) player.drop(old, false);
                }
            }
            // 填入所选配方的物品并标记为预览
            c.recipe.setItem(0, d == null ? ItemStack.EMPTY : d.template.copy());
            c.recipe.setItem(1, d == null ? ItemStack.EMPTY : d.base.copy());
            c.recipe.setItem(2, d == null ? ItemStack.EMPTY : d.addition.copy());
            c.recipe.setItem(3, d == null ? ItemStack.EMPTY : d.result.copy());
            // The preview flags follow whether a recipe was found. After loading a recipe all four
            // are true, so the next selection discards those copies. After a blank selection all
            // four are false, so items the player then inserts are returned on the next switch.
            for (int i = 0; i < 4; i++) c.slotPreview[i] = (d != null);
            // broadcastChanges pushes the new slot contents to the client.
            c.broadcastChanges();
        });
    }
}

/*
 * Client-to-server request to load one recipe into the open editor menu by id. On the main thread,
 * for a sender with permission level 2 and a ContainerDropRecipes menu, it records the id and
 * empties the five recipe slots, handing back any items the player had placed there. It then fills
 * the slots with copies of the recipe's four inputs and its result. slotPreview marks which slots
 * hold recipe copies rather than player items, and broadcastChanges pushes the slot contents to
 * the client.
 */
package top.symebex.drop.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.ContainerDropRecipes;
import top.symebex.drop.DropRecipeData;
import top.symebex.drop.DropRecipeRegistry;

/**
 * C2S：名单按钮请求填到容器槽。
 *
 * <p>{@link #id} 对应 {@link DropRecipeRegistry} 中的招式 id；
 * 服务端把对应招式填到 {@link ContainerDropRecipes#recipe}。</p>
 */
public record PacketDropSelect(int id) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    public static final Type<PacketDropSelect> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "drop_select"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDropSelect> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeVarInt(pkt.id),
                    buf -> new PacketDropSelect(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketDropSelect pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp)) return;
            if (sp == null || !sp.hasPermissions(2)) {
                LOGGER.debug("[drop] Select拒绝: 无发送者或权限不足 player={}",
                        sp == null ? "?" : sp.getGameProfile().getName());
                return;
            }
            AbstractContainerMenu menu = sp.containerMenu;
            if (menu instanceof ContainerDropRecipes c) {
                // selectedId is set even when the registry has no recipe for the id; the slots are
                // then left empty and not marked as preview.
                c.selectedId = pkt.id;
                DropRecipeData d = DropRecipeRegistry.get(pkt.id);
                // 切换招式前先清空各槽：玩家自己放入的物品退回背包（放不下则掉落），预览物品直接丢弃
                for (int i = 0; i < 5; i++) {
                    ItemStack old = c.recipe.getItem(i);
                    if (!old.isEmpty()) {
                        c.recipe.setItem(i, ItemStack.EMPTY);
                        // Only non-preview items go back to the player, into the inventory or
                        // dropped at the player if add fails; preview copies are discarded, so
                        // loading a recipe does not hand out its items.
                        if (!c.slotPreview[i]) {
                            if (!sp.getInventory().add(old)) {
                                sp.drop(old, false);
                            }
                        }
                    }
                }
                // Slots 0 to 3 take the inputs and slot 4 takes the result; each is copied so that
                // edits in the menu do not reach the registry's data.
                for (int i = 0; i < 4; i++) {
                    c.recipe.setItem(i, d == null ? ItemStack.EMPTY
                            : d.inputs[i].copy());
                }
                c.recipe.setItem(4, d == null ? ItemStack.EMPTY
                        : d.result.copy());
                // Every slot gets the same flag, including slots whose recipe stack is empty.
                for (int i = 0; i < 5; i++) c.slotPreview[i] = (d != null);
                c.broadcastChanges();
            } else {
                LOGGER.debug("[drop] Select拒绝: 未打开编辑容器 id={} player={}",
                        pkt.id, sp.getGameProfile().getName());
            }
        });
    }
}

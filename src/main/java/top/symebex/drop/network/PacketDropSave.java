/*
 * Client-to-server save of one recipe, carried as a metadata NBT tag. The handler checks
 * permission level 2 and a non-null tag, rebuilds a DropRecipeData from the tag and trims its text
 * fields. Only while the sender has ContainerDropRecipes open does it replace the items with
 * copies of the menu's slots. It requires at least two filled inputs and a result, creates or
 * updates by id through DropRecipeRegistry, and sends the full list to players on success.
 */
package top.symebex.drop.network;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.drop.ContainerDropRecipes;
import top.symebex.drop.DropRecipeData;
import top.symebex.drop.DropRecipeRegistry;

/**
 * C2S：保存招式（新建或覆盖）。载荷 = 招式 metadata NBT。
 *
 * <p>校验：发送者必须 {@code hasPermissions(2)}。
 * DropRecipeData.id 决定新建/覆盖（id<0 → create；id≥0 → update），Registry 内部校验合法性。</p>
 */
public record PacketDropSave(CompoundTag data) implements CustomPacketPayload {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    public static final Type<PacketDropSave> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("symebex", "drop_save"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketDropSave> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeNbt(pkt.data),
                    buf -> new PacketDropSave(buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketDropSave pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) {
                LOGGER.debug("[drop] Save拒绝: 无发送者或权限不足 player={}",
                        ctx.player() == null ? "?" : ctx.player().getGameProfile().getName());
                return;
            }
            // A tag that decoded to null is turned away here, before fromMetadataNBT sees it.
            if (pkt.data == null) {
                LOGGER.debug("[drop] Save拒绝: NBT为空");
                return;
            }
            DropRecipeData d = DropRecipeData.fromMetadataNBT(sp.registryAccess(), pkt.data);
            // Length caps: a 100-character name keeps its first 64 characters, and soundId and dim
            // are cut to 256.
            if (d.name != null && d.name.length() > 64) d.name = d.name.substring(0, 64);
            if (d.soundId.length() > 256) d.soundId = d.soundId.substring(0, 256);
            if (d.dim.length() > 256) d.dim = d.dim.substring(0, 256);
            // 服务端校验容器已打开 (防 packet 伪造)
            if (sp.containerMenu instanceof ContainerDropRecipes c) {
                // 服务端用当前槽位物品覆盖数据 items (客户端 items 不可信)
                for (int i = 0; i < 4; i++) {
                    // Any items in the packet's NBT are replaced; only the four input slots of the
                    // open menu count, and they are copied so that later slot edits do not change
                    // the saved data.
                    d.inputs[i] = c.getInput(i).copy();
                    // 非空输入 count clamp 至 [1, 64]
                    if (!d.inputs[i].isEmpty() && d.inputs[i].getCount() < 1) d.inputs[i].setCount(1);
                    // Counts above 64 are capped, so a stack of 100 is saved as 64.
                    if (d.inputs[i].getCount() > 64) d.inputs[i].setCount(64);
                }
                d.result = c.getOutput().copy();
                if (!d.result.isEmpty() && d.result.getCount() < 1) d.result.setCount(1);
                if (d.result.getCount() > 64) d.result.setCount(64);
                // 规则: 输入 ≥ 2 格且 result 必放
                if (d.filledInputCount() < 2 || d.result.isEmpty()) {
                    LOGGER.debug("[drop] Save拒绝: 槽位条件不满足 filled={} r={} (规则=输入≥2槽+结果必放)",
                            d.filledInputCount(), !d.result.isEmpty());
                    return;
                }
                RegistryAccess.Frozen registries = sp.server.registryAccess();
                // A negative id means create, where a null return counts as failure; any other id
                // goes to update and uses its boolean result.
                boolean ok = d.id >= 0
                        ? DropRecipeRegistry.update(registries, d)
                        : DropRecipeRegistry.create(registries, d) != null;
                if (!ok) {
                    LOGGER.debug("[drop] Save拒绝: Registry写入失败 id={}", d.id);
                    return;
                }
                // The list goes to all players rather than only the sender, so every client's copy
                // reflects the save.
                DropRecipeRegistry.syncToPlayers(sp.server);
            } else {
                LOGGER.debug("[drop] Save拒绝: 未打开编辑容器 player={}",
                        sp.getGameProfile().getName());
            }
        });
    }
}

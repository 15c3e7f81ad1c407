/*
 * Client-to-server request to switch, add or delete trader pages, resize the grid or save,
 * carrying the page the client was on and the setup screen's title and ignore flags. The handler
 * runs on the server thread and rejects stale or out-of-range requests. It allows only SWITCH
 * outside the setup menu and requires advanced NPC permission inside it. Each accepted action
 * except SAVE ends by rebuilding slots, sending PacketTraderPageSync and then the full menu
 * contents.
 */
package bin.cnpcplus.trader.network;

import bin.cnpcplus.trader.TraderGrid;
import bin.cnpcplus.trader.TraderPager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import noppes.npcs.CustomNpcsPermissions;
import noppes.npcs.containers.ContainerNPCTraderSetup;
import noppes.npcs.roles.RoleTrader;

public record PacketTraderPage(int containerId, int sourcePage, int action, int page, String title, int flags)
        implements CustomPacketPayload {
    /**
     * Action codes travel as one byte, and handle ignores any value outside SWITCH to SAVE.
     */
    public static final int SWITCH = 0;
    public static final int ADD = 1;
    public static final int DELETE = 2;
    public static final int ROW_ADD = 3;
    public static final int ROW_REMOVE = 4;
    public static final int COLUMN_ADD = 5;
    public static final int COLUMN_REMOVE = 6;
    public static final int SAVE = 7;
    public static final Type<PacketTraderPage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("symebex", "trader_page_v2"));
    /**
     * Writer and reader must keep the same field order. Action and flags are written as a byte and
     * read unsigned (0–255), and the title is capped at 256 characters both ways.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTraderPage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.containerId);
                buf.writeVarInt(msg.sourcePage);
                buf.writeByte(msg.action);
                buf.writeVarInt(msg.page);
                buf.writeUtf(msg.title, 256);
                buf.writeByte(msg.flags);
            }, buf -> new PacketTraderPage(buf.readVarInt(), buf.readVarInt(),
            buf.readUnsignedByte(), buf.readVarInt(), buf.readUtf(256), buf.readUnsignedByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PacketTraderPage msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Requests naming a menu other than the one open now are ignored.
            if (!(ctx.player() instanceof ServerPlayer player) || player.containerMenu.containerId != msg.containerId
                    || msg.action < SWITCH || msg.action > SAVE) return;
            AbstractContainerMenu menu = player.containerMenu;
            RoleTrader role = TraderGrid.role(menu);
            // sourcePage must equal the server's current page, so a request made against an older
            // page is dropped instead of landing on the wrong one.
            if (role == null || msg.sourcePage != TraderPager.getPage(role)) return;
            boolean setup = menu instanceof ContainerNPCTraderSetup;
            if (setup) {
                if (!CustomNpcsPermissions.hasPermission(player, CustomNpcsPermissions.NPC_ADVANCED)) return;
                // Title and flags are stored for the source page before the action runs, so edits
                // on that page survive a switch, add or delete.
                TraderPager.setPageTitle(role, msg.sourcePage, msg.title);
                role.ignoreDamage = (msg.flags & 1) != 0;
                role.ignoreNBT = (msg.flags & 2) != 0;
                switch (msg.action) {
                    // The new page is appended, so it becomes current as the last index.
                    case ADD -> { TraderPager.addPage(role); TraderPager.switchPage(role, TraderPager.getPageCount(role) - 1); }
                    case DELETE -> TraderPager.removePage(role, msg.sourcePage);
                    case ROW_ADD -> TraderPager.resize(role, true, 1);
                    case ROW_REMOVE -> TraderPager.resize(role, true, -1);
                    case COLUMN_ADD -> TraderPager.resize(role, false, 1);
                    case COLUMN_REMOVE -> TraderPager.resize(role, false, -1);
                    default -> {}
                }
                role.toSave = true;
                role.npc.updateClient = true;
            } else if (msg.action != SWITCH) {
                return;
            }
            // An out-of-range page leaves the current page as it is but still reaches the relayout
            // and sync below, which clears the client's waiting screen.
            if (msg.action == SWITCH && msg.page >= 0 && msg.page < TraderPager.getPageCount(role))
                TraderPager.switchPage(role, msg.page);
            if (msg.action == SAVE) {
                // SAVE sends no reply, which matches the client not waiting for one.
                role.save(new CompoundTag());
                return;
            }
            TraderGrid.layout(menu, player.getInventory());
            // The sync goes out before the full state, so on the same ordered connection the
            // client rebuilds its slot list before the new slot contents arrive.
            PacketTraderPageSync.send(player, menu);
            menu.broadcastFullState();
        });
    }
}

// Stand-in for the NPC mod's PacketServerBasic: only what this project uses.
package noppes.npcs.packets;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.api.CustomNPCsException;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityNPCInterface;

// A packet the server handles, for the player who sent it.
public abstract class PacketServerBasic implements CustomPacketPayload {
    public ServerPlayer player;
    public EntityNPCInterface npc;

    protected PacketServerBasic() {
    }

    // Whether the item held in the main hand lets the player send this packet.
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.wand;
    }

    public boolean requiresNpc() {
        return false;
    }

    protected abstract void handle();

    public static void handle(PacketServerBasic msg, MinecraftServer server, ServerPlayer player) {
        if (server == null) {
            // Nowhere to queue the work: run it in place.
            if (msg.toolAllowed(player.getMainHandItem())) {
                msg.run(player);
            }
            return;
        }
        server.execute(() -> {
            msg.player = player;
            msg.npc = PlayerData.get(player).editingNpc;
            if (!msg.toolAllowed(player.getMainHandItem())) {
                return;
            }
            msg.run(player);
        });
    }

    private void run(ServerPlayer sender) {
        player = sender;
        npc = PlayerData.get(sender).editingNpc;
        if (requiresNpc() && npc == null) {
            return;
        }
        try {
            handle();
        } catch (CustomNPCsException e) {
            sender.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }
}

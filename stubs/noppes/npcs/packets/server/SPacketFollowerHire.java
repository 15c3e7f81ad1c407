// Stand-in for the NPC mod's SPacketFollowerHire: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.containers.ContainerNPCFollowerHire;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;
import noppes.npcs.roles.RoleFollower;

// Pays the follower from the currency slot of the hire screen.
public class SPacketFollowerHire extends PacketServerBasic {
    public static final Type<SPacketFollowerHire> TYPE = Packets.type("follower_hire");
    // Days bought by the price in each rate slot.
    private static final int[] DAYS = {1, 7, 30};

    @Override
    public Type<SPacketFollowerHire> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return true;
    }

    @Override
    protected void handle() {
        if (!(player.containerMenu instanceof ContainerNPCFollowerHire container)) {
            return;
        }
        followerBuy(container.role, container.currencyMatrix, player, container.npc);
    }

    public static void followerBuy(RoleFollower role, Container sell, ServerPlayer player, EntityNPCInterface npc) {
        ItemStack currency = sell.getItem(0);
        if (currency.isEmpty()) {
            return;
        }
        for (int slot = 0; slot < DAYS.length; slot++) {
            ItemStack price = role.rates.getItem(slot);
            if (price.isEmpty() || !ItemStack.isSameItemSameComponents(price, currency)
                || currency.getCount() < price.getCount()) {
                continue;
            }
            currency.shrink(price.getCount());
            sell.setItem(0, currency.isEmpty() ? ItemStack.EMPTY : currency);
            role.setOwner(player);
            role.addDays(DAYS[slot]);
            return;
        }
    }
}

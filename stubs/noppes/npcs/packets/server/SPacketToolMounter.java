// Stand-in for the NPC mod's SPacketToolMounter: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Puts a rider on the entity the player picked with the mounter: 0 a sent clone, 1 a saved clone, 2 dismount.
public class SPacketToolMounter extends PacketServerBasic {
    public static final Type<SPacketToolMounter> TYPE = Packets.type("tool_mounter");
    private int type;
    private String name;
    private int tab;
    private CompoundTag compound;

    public SPacketToolMounter(int type, String name, int tab, CompoundTag compound) {
        this.type = type;
        this.name = name;
        this.tab = tab;
        this.compound = compound;
    }

    @Override
    public Type<SPacketToolMounter> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.mount;
    }

    @Override
    protected void handle() {
        Entity vehicle = PlayerData.get(player).mounted;
        if (vehicle == null) {
            return;
        }
        if (type == 2) {
            vehicle.ejectPassengers();
            return;
        }
        CompoundTag data = type == 0 ? compound
            : ServerCloneController.Instance.getCloneData(player.createCommandSourceStack(), name, tab);
        if (data == null) {
            return;
        }
        Entity rider = SPacketToolMobSpawner.spawnClone(data.copy(), vehicle.getX(), vehicle.getY(), vehicle.getZ(), player.level());
        if (rider != null) {
            rider.startRiding(vehicle, true);
        }
    }
}

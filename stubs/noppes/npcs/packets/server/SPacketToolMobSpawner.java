// Stand-in for the NPC mod's SPacketToolMobSpawner: only what this project uses.
package noppes.npcs.packets.server;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import noppes.npcs.CustomItems;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.PacketServerBasic;
import noppes.npcs.packets.Packets;

// Spawns a clone, saved on the server or sent along, on top of a block.
public class SPacketToolMobSpawner extends PacketServerBasic {
    public static final Type<SPacketToolMobSpawner> TYPE = Packets.type("tool_mob_spawner");
    private final boolean server;
    private final BlockPos pos;
    private final String name;
    private final int tab;
    private final CompoundTag compound;

    public SPacketToolMobSpawner(boolean server, BlockPos pos, String name, int tab, CompoundTag compound) {
        this.server = server;
        this.pos = pos;
        this.name = name;
        this.tab = tab;
        this.compound = compound;
    }

    @Override
    public Type<SPacketToolMobSpawner> type() {
        return TYPE;
    }

    @Override
    public boolean toolAllowed(ItemStack item) {
        return item.getItem() == CustomItems.cloner;
    }

    @Override
    protected void handle() {
        CompoundTag data = server
            ? ServerCloneController.Instance.getCloneData(player.createCommandSourceStack(), name, tab) : compound;
        if (data == null) {
            return;
        }
        spawnClone(data.copy(), pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, player.level());
    }

    public static Entity spawnClone(CompoundTag compound, double x, double y, double z, Level level) {
        ServerCloneController.Instance.cleanTags(compound);
        Entity entity = EntityType.create(compound, level).orElse(null);
        if (entity == null) {
            return null;
        }
        entity.setPos(x, y, z);
        if (entity instanceof EntityNPCInterface npc) {
            npc.ais.setStartPos(BlockPos.containing(x, y, z));
        }
        level.addFreshEntity(entity);
        return entity;
    }
}

// Stand-in for the NPC mod's TransportLocation: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import noppes.npcs.api.handler.data.ITransportLocation;

public class TransportLocation implements ITransportLocation {
    public int id = -1;
    public String name = "default name";
    public BlockPos pos = BlockPos.ZERO;
    // 0 discovered by interacting, 1 known to everyone, 2 discovered on approach.
    public int type = 0;
    public ResourceKey<Level> dimension = Level.OVERWORLD;
    public TransportCategory category;

    public void readNBT(CompoundTag compound) {
        if (compound == null) {
            return;
        }
        id = compound.getInt("Id");
        pos = new BlockPos(compound.getInt("PosX"), compound.getInt("PosY"), compound.getInt("PosZ"));
        type = compound.getInt("Type");
        String dim = compound.getString("DimensionType");
        dimension = dim.isEmpty() ? Level.OVERWORLD
            : ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dim));
        name = compound.getString("Name");
    }

    public CompoundTag writeNBT() {
        CompoundTag compound = new CompoundTag();
        compound.putInt("Id", id);
        compound.putInt("PosX", pos.getX());
        compound.putInt("PosY", pos.getY());
        compound.putInt("PosZ", pos.getZ());
        compound.putInt("Type", type);
        compound.putString("DimensionType", dimension.location().toString());
        compound.putString("Name", name);
        return compound;
    }

    public boolean isDefault() {
        return type == 1;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getX() {
        return pos.getX();
    }

    @Override
    public int getY() {
        return pos.getY();
    }

    @Override
    public int getZ() {
        return pos.getZ();
    }

    @Override
    public String getDimension() {
        return dimension.location().toString();
    }

    @Override
    public int getType() {
        return type;
    }
}

// Stand-in for the NPC mod's DataTransform: only what this project uses.
package noppes.npcs.controllers.data;

import net.minecraft.nbt.CompoundTag;
import noppes.npcs.NBTTags;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

public class DataTransform {
    public CompoundTag display = new CompoundTag();
    public CompoundTag modelData = new CompoundTag();
    public CompoundTag stats = new CompoundTag();
    public CompoundTag ai = new CompoundTag();
    public CompoundTag advanced = new CompoundTag();
    public boolean hasDisplay = false;
    public boolean hasStats = false;
    public boolean hasAi = false;
    public boolean hasAdvanced = false;
    public boolean isActive = false;
    public boolean editingModus = false;
    private final EntityNPCInterface npc;

    public DataTransform(EntityNPCInterface npc) {
        this.npc = npc;
    }

    public CompoundTag save(CompoundTag compound) {
        return writeToNBT(compound);
    }

    public CompoundTag writeToNBT(CompoundTag compound) {
        compound.putBoolean("TransformIsActive", isActive);
        compound.putBoolean("TransformEditingModus", editingModus);
        writeOptions(compound);
        return compound;
    }

    public CompoundTag writeOptions(CompoundTag compound) {
        compound.putBoolean("TransformHasDisplay", hasDisplay);
        compound.putBoolean("TransformHasStats", hasStats);
        compound.putBoolean("TransformHasAI", hasAi);
        compound.putBoolean("TransformHasAdvanced", hasAdvanced);
        compound.put("TransformDisplay", display);
        compound.put("TransformModelData", modelData);
        compound.put("TransformStats", stats);
        compound.put("TransformAI", ai);
        compound.put("TransformAdvanced", advanced);
        return compound;
    }

    public void readToNBT(CompoundTag compound) {
        isActive = compound.getBoolean("TransformIsActive");
        editingModus = compound.getBoolean("TransformEditingModus");
        readOptions(compound);
    }

    public void readOptions(CompoundTag compound) {
        hasDisplay = compound.getBoolean("TransformHasDisplay");
        hasStats = compound.getBoolean("TransformHasStats");
        hasAi = compound.getBoolean("TransformHasAI");
        hasAdvanced = compound.getBoolean("TransformHasAdvanced");
        display = compound.getCompound("TransformDisplay");
        modelData = compound.getCompound("TransformModelData");
        stats = compound.getCompound("TransformStats");
        ai = compound.getCompound("TransformAI");
        advanced = compound.getCompound("TransformAdvanced");
    }

    // Swaps the NPC's current data with the stored transform data.
    public void transform(boolean isActive) {
        if (this.isActive == isActive) {
            return;
        }
        if (hasDisplay) {
            CompoundTag current = npc.display.save(new CompoundTag());
            npc.display.readToNBT(NBTTags.NBTMerge(current, display));
            display = current;
            if (npc instanceof EntityCustomNpc custom) {
                CompoundTag currentModel = custom.modelData.save();
                custom.modelData.load(NBTTags.NBTMerge(currentModel, modelData));
                modelData = currentModel;
            }
        }
        if (hasStats) {
            CompoundTag current = npc.stats.save(new CompoundTag());
            npc.stats.readToNBT(stats);
            stats = current;
        }
        if (hasAi) {
            CompoundTag current = npc.ais.save(new CompoundTag());
            npc.ais.readToNBT(ai);
            ai = current;
        }
        if (hasAdvanced) {
            CompoundTag current = npc.advanced.save(new CompoundTag());
            npc.advanced.readToNBT(advanced);
            advanced = current;
        }
        this.isActive = isActive;
        npc.updateClient = true;
    }
}

// Stand-in for the NPC mod's EntityCustomNpc: only what this project uses.
package noppes.npcs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import noppes.npcs.ModelData;

public class EntityCustomNpc extends EntityNPCInterface {
    public ModelData modelData = new ModelData();

    public EntityCustomNpc(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        if (compound.contains("NpcModelData")) {
            modelData.load(compound.getCompound("NpcModelData"));
        }
        super.readAdditionalSaveData(compound);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.put("NpcModelData", modelData.save());
    }

    // A model entity takes over the size; otherwise the scaled humanoid box.
    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        LivingEntity entity = modelData == null || display == null ? null : modelData.getEntity(this);
        if (entity == null) {
            return super.getDefaultDimensions(pose);
        }
        float scale = display.getSize() / 5.0F;
        EntityDimensions size = entity.getDimensions(pose);
        return EntityDimensions.scalable(size.width() * scale, size.height() * scale);
    }
}

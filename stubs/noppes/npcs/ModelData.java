// Stand-in for the NPC mod's ModelData: only what this project uses.
package noppes.npcs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.client.parts.MpmPartData;
import noppes.npcs.entity.EntityNPCInterface;

// The look of a custom npc: an optional model entity and the added model parts.
public class ModelData {
    public List<MpmPartData> mpmParts = new ArrayList<>();
    private String entityName;
    public CompoundTag extra = new CompoundTag();
    private LivingEntity entity;

    /**
     * Only the model entity name, the extra data and the parts are saved here, while the mod's own
     * model data also saves body part scales and other look settings.
     */
    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        if (entityName != null) {
            compound.putString("EntityClass", entityName);
        }
        compound.put("ExtraData", extra.copy());
        ListTag list = new ListTag();
        for (MpmPartData part : mpmParts) {
            list.add(part.getNbt());
        }
        compound.put("Parts", list);
        return compound;
    }

    public void load(CompoundTag compound) {
        setEntity(compound.contains("EntityClass") ? compound.getString("EntityClass") : null);
        extra = compound.getCompound("ExtraData");
        mpmParts = new ArrayList<>();
        ListTag list = compound.getList("Parts", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            MpmPartData part = new MpmPartData();
            part.setNbt(list.getCompound(i));
            mpmParts.add(part);
        }
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntity(String name) {
        if (name != null && name.isEmpty()) {
            name = null;
        }
        entityName = name;
        entity = null;
    }

    // The model entity built for the npc, or null for the plain humanoid model.
    public LivingEntity getEntity(EntityNPCInterface npc) {
        if (entityName == null) {
            return null;
        }
        if (entity == null || entity.level() != npc.level()) {
            ResourceLocation id = ResourceLocation.tryParse(entityName);
            EntityType<?> type = id == null ? null : EntityType.byString(id.toString()).orElse(null);
            Entity created = type == null ? null : type.create(npc.level());
            entity = created instanceof LivingEntity living ? living : null;
            if (entity == null) {
                entityName = null;
            }
        }
        return entity;
    }
}

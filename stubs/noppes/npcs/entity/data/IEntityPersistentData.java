// Stand-in for the NPC mod's IEntityPersistentData: only what this project uses.
package noppes.npcs.entity.data;

import net.minecraft.nbt.CompoundTag;

// Access to an entity's persistent data tag.
public interface IEntityPersistentData {
    CompoundTag getPersistentData();
}

// Stand-in for the NPC mod's ICustomNpc: only what this project uses.
package noppes.npcs.api.entity;

import net.minecraft.world.entity.PathfinderMob;

public interface ICustomNpc<T extends PathfinderMob> extends IEntityLiving<T> {
    @Override
    T getMCEntity();
}

// Stand-in for Minecraft's TraceableEntity: only what this project uses.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}

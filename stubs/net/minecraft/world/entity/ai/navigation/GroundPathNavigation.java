// Stand-in for Minecraft's GroundPathNavigation: only what this project uses.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    private boolean avoidSun;
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean canUpdatePath() {
        // This stand-in has no gravity, so a ground mob can always steer.
        return true;
    }

    @Override
    protected Vec3 getTempMobPos() {
        return new Vec3(mob.getX(), mob.getBlockY(), mob.getZ());
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    public boolean canOpenDoors() {
        return canOpenDoors;
    }

    public void setCanPassDoors(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    public boolean canPassDoors() {
        return canPassDoors;
    }

    /**
     * Stored only; Minecraft cuts the path at its first open-sky node.
     */
    public void setAvoidSun(boolean avoidSun) {
        this.avoidSun = avoidSun;
    }

    /**
     * Ignored; Minecraft lets paths cross fences.
     */
    public void setCanWalkOverFences(boolean canWalkOverFences) {
    }
}

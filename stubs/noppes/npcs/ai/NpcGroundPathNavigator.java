// Stand-in for the NPC mod's NpcGroundPathNavigator: only what this project uses.
package noppes.npcs.ai;

import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class NpcGroundPathNavigator extends GroundPathNavigation {
    public NpcGroundPathNavigator(Mob mob, Level level) {
        super(mob, level);
    }

    // Advances to the next node once the mob stands near the block centre of the current one.
    @Override
    protected void followThePath() {
        Vec3 position = getTempMobPos();
        float width = mob.getBbWidth();
        maxDistanceToWaypoint = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Vec3i next = path.getNextNodePos();
        double dx = Math.abs(mob.getX() - (next.getX() + 0.5));
        double dy = Math.abs(mob.getY() - next.getY());
        double dz = Math.abs(mob.getZ() - (next.getZ() + 0.5));
        if (dx < maxDistanceToWaypoint && dz < maxDistanceToWaypoint && dy < 1.0) {
            path.advance();
        }
        doStuckDetection(position);
    }
}

/*
 * Callback a hitbox modifier implements: from the NPC, pose, base size and current dimensions, it
 * returns the final shape.
 */
package top.symebex.api.hitbox;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

import noppes.npcs.entity.EntityNPCInterface;

@FunctionalInterface
public interface NpcFinalDimensionsModifier {
    NpcHitboxShape modify(
            EntityNPCInterface npc,
            Pose pose,
            NpcHitboxSize baseSize,
            EntityDimensions currentDimensions);
}

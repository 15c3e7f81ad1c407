/*
 * Draws each nearby NPC's moving path on the ground as flat quads while the player holds, in
 * either hand, an item for which WandTools.showsPaths is true. Turn and end points get diamond
 * markers. Each edge is split into short segments that a downward ray drops onto the terrain, and
 * each segment is drawn as a wider outline strip under a narrower route strip, with arrowheads
 * spaced along the edge. All geometry goes into one debugQuads buffer that is flushed once at the
 * end of render.
 */
package top.symebex.wand.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.wand.WandTools;

public final class WandPathOverlay {
    /**
     * Colours are packed ARGB, unpacked in vertex.
     */
    private static final int OUTLINE = 0xc029241d;
    private static final int ROUTE = 0xffffd34d;
    /**
     * Half-widths: routeStrip offsets by this amount to each side, so the strip is twice as wide.
     */
    private static final double OUTLINE_WIDTH = 0.045;
    private static final double ROUTE_WIDTH = 0.032;

    private WandPathOverlay() {}

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || (!WandTools.showsPaths(mc.player.getMainHandItem())
                && !WandTools.showsPaths(mc.player.getOffhandItem()))) return;

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer routeBuffer = buffers.getBuffer(RenderType.debugQuads());
        for (EntityNPCInterface npc : mc.level.getEntitiesOfClass(
                EntityNPCInterface.class, mc.player.getBoundingBox().inflate(30),
                entity -> WandTools.inRange(entity.distanceToSqr(mc.player)))) {
            List<int[]> route = npc.ais.getMovingPath();
            if (route.size() < 2) continue;
            // Path type 0 is drawn as a loop with a closing edge from the last point back to the
            // first; 4 points give 4 edges closed and 3 open.
            boolean closed = npc.ais.getMovingPathType() == 0;
            int edges = route.size() - (closed ? 0 : 1);

            for (int i = 0; i < route.size(); i++) {
                if (!isTurn(route, i, closed)) continue;
                int[] point = route.get(i);
                Vec3 center = ground(new Vec3(point[0] + 0.5, point[1], point[2] + 0.5), npc);
                // 900 is 30 squared, so markers are drawn only within 30 blocks of the player.
                if (center.distanceToSqr(mc.player.position()) <= 900) waypoint(pose, routeBuffer, center.subtract(cam));
            }

            for (int i = 0; i < edges; i++) {
                int[] fromData = route.get(i);
                int[] toData = route.get((i + 1) % route.size());
                Vec3 from = new Vec3(fromData[0] + 0.5, fromData[1], fromData[2] + 0.5);
                Vec3 to = new Vec3(toData[0] + 0.5, toData[1], toData[2] + 0.5);
                double length = from.distanceTo(to);
                if (length < 0.01) continue;
                // Roughly half-block segments, at least 1 and at most 512; e.g. a 10-block edge
                // gives 20.
                int segments = Math.min(512, Math.max(1, (int) Math.ceil(length * 2)));
                // The spacing in segments aims at about one arrow per 8 blocks but never fewer
                // than 16 segments apart; for 20 segments over 10 blocks the spacing is 16 and the
                // phase 8, so the only arrow is at j = 8, since j must also stay at or below 12.
                int arrowSpacing = Math.max(16, (int) Math.round(8.0 * segments / length));
                int arrowPhase = arrowSpacing / 2;

                // Each segment starts at the previous grounded point, so consecutive segments join
                // without gaps.
                Vec3 previousPoint = ground(from, npc);
                for (int j = 1; j <= segments; j++) {
                    Vec3 point = from.lerp(to, j / (double) segments);
                    Vec3 currentPoint = ground(point, npc);
                    // Segments are culled by their ungrounded end point against the same 30-block
                    // radius.
                    if (point.distanceToSqr(mc.player.position()) <= 900) {
                        route(pose, routeBuffer, previousPoint.subtract(cam), currentPoint.subtract(cam));
                        if (j >= arrowPhase && (j - arrowPhase) % arrowSpacing == 0 && j <= segments - arrowPhase) {
                            // The arrow direction is horizontal only; a purely vertical edge
                            // normalizes to zero and gets no arrow.
                            Vec3 direction = new Vec3(to.x - from.x, 0, to.z - from.z).normalize();
                            if (direction.lengthSqr() > 1.0E-8) {
                                // The barbs run 0.28 back along the edge and 0.13 to each side of
                                // the tip.
                                Vec3 back = point.subtract(direction.scale(0.28));
                                Vec3 side = new Vec3(-direction.z, 0, direction.x).scale(0.13);
                                Vec3 tip = currentPoint.subtract(cam);
                                route(pose, routeBuffer, tip, ground(back.add(side), npc).subtract(cam));
                                route(pose, routeBuffer, tip, ground(back.subtract(side), npc).subtract(cam));
                            }
                        }
                    }
                    // Advanced even when the segment was culled, so the next drawn segment starts
                    // at the right place.
                    previousPoint = currentPoint;
                }
            }
        }
        buffers.endBatch(RenderType.debugQuads());
    }

    /**
     * Ends of an open path always get markers; an interior point counts as a turn when the cosine
     * between its incoming and outgoing edges is below 0.94, roughly a 20-degree bend, or when
     * either edge has zero length.
     */
    private static boolean isTurn(List<int[]> route, int index, boolean closed) {
        if (!closed && (index == 0 || index == route.size() - 1)) return true;
        if (!closed && route.size() < 3) return false;
        // Indices wrap, so on a closed path the first and last points are compared with each
        // other.
        int[] previousData = route.get((index + route.size() - 1) % route.size());
        int[] pointData = route.get(index);
        int[] nextData = route.get((index + 1) % route.size());
        double ax = pointData[0] - previousData[0];
        double ay = pointData[1] - previousData[1];
        double az = pointData[2] - previousData[2];
        double bx = nextData[0] - pointData[0];
        double by = nextData[1] - pointData[1];
        double bz = nextData[2] - pointData[2];
        double lengths = Math.sqrt((ax * ax + ay * ay + az * az) * (bx * bx + by * by + bz * bz));
        return lengths == 0 || (ax * bx + ay * by + az * bz) / lengths < 0.94;
    }

    private static Vec3 ground(Vec3 pos, EntityNPCInterface npc) {
        // The ray runs from 1.5 above to 4 below the point, stops on block collision shapes and
        // passes through fluids.
        BlockHitResult hit = npc.level().clip(new ClipContext(pos.add(0, 1.5, 0), pos.add(0, -4, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
        // Both cases are lifted 0.035 so the quads sit just above the surface; with no hit the
        // unmoved position is used.
        return hit.getType() == HitResult.Type.MISS ? pos.add(0, 0.035, 0) : hit.getLocation().add(0, 0.035, 0);
    }

    private static void route(PoseStack pose, VertexConsumer buffer, Vec3 from, Vec3 to) {
        routeStrip(pose, buffer, from, to, OUTLINE_WIDTH, OUTLINE);
        // The small lift puts the route strip above the outline strip so the outline shows only at
        // its edges.
        Vec3 lift = new Vec3(0, 0.004, 0);
        routeStrip(pose, buffer, from.add(lift), to.add(lift), ROUTE_WIDTH, ROUTE);
    }

    private static void routeStrip(PoseStack pose, VertexConsumer buffer, Vec3 from, Vec3 to, double width, int color) {
        Vec3 direction = to.subtract(from);
        // The side vector is perpendicular in the horizontal plane; a vertical segment has none,
        // so the x axis is used instead.
        Vec3 side = new Vec3(-direction.z, 0, direction.x);
        if (side.lengthSqr() < 1.0E-8) side = new Vec3(1, 0, 0);
        side = side.normalize().scale(width);
        quad(pose, buffer, from.add(side), to.add(side), to.subtract(side), from.subtract(side), color);
    }

    private static void waypoint(PoseStack pose, VertexConsumer buffer, Vec3 center) {
        diamond(pose, buffer, center, 0.11, OUTLINE);
        // The inner diamond is raised slightly so it draws over the outer one.
        diamond(pose, buffer, center.add(0, 0.006, 0), 0.065, ROUTE);
    }

    private static void diamond(PoseStack pose, VertexConsumer buffer, Vec3 center, double radius, int color) {
        center = center.add(0, 0.012, 0);
        Vec3 north = center.add(0, 0, -radius);
        Vec3 east = center.add(radius, 0, 0);
        Vec3 south = center.add(0, 0, radius);
        Vec3 west = center.add(-radius, 0, 0);
        quad(pose, buffer, north, east, south, west, color);
    }

    private static void quad(PoseStack pose, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color) {
        vertex(pose, buffer, a, color);
        vertex(pose, buffer, b, color);
        vertex(pose, buffer, c, color);
        vertex(pose, buffer, d, color);
    }

    private static void vertex(PoseStack pose, VertexConsumer buffer, Vec3 pos, int color) {
        PoseStack.Pose last = pose.last();
        buffer.addVertex(last.pose(), (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor((color >> 16) & 255, (color >> 8) & 255, color & 255, color >>> 24);
    }
}

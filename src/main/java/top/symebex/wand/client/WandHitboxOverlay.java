/*
 * Draws a wireframe box around each nearby custom NPC while the player holds, in either hand, an
 * item for which WandTools.showsHitboxes is true, and while the server config flag allows it.
 * render filters to one render stage, gathers the NPCs, draws every box into the shared lines
 * buffer in camera-relative space, flushes that buffer and then restores the pose stack.
 */
package top.symebex.wand.client;

import bin.cnpcplus.config.CnpcPlusConfig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.config.ServerConfigAccess;
import top.symebex.wand.WandTools;

public final class WandHitboxOverlay {
    private WandHitboxOverlay() {}

    public static void render(RenderLevelStageEvent event) {
        // The event fires once per stage, so drawing at just this stage keeps each box to one draw
        // per frame; true is passed as the config fallback.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES
                || !ServerConfigAccess.bool(CnpcPlusConfig.WAND_HITBOX_OVERLAY, true)) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || (!WandTools.showsHitboxes(mc.player.getMainHandItem())
                && !WandTools.showsHitboxes(mc.player.getOffhandItem()))) return;
        // The 30-block inflate is only a coarse search box; inRange then applies the finer
        // squared-distance test to each candidate.
        List<EntityNPCInterface> npcs = mc.level.getEntitiesOfClass(
                EntityNPCInterface.class, mc.player.getBoundingBox().inflate(30),
                npc -> WandTools.inRange(npc.distanceToSqr(mc.player)));
        if (npcs.isEmpty()) return;

        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        pose.pushPose();
        try {
            // Vertices are given in world coordinates, so shifting by the camera position places
            // them in camera-relative space.
            pose.translate(-cam.x, -cam.y, -cam.z);
            VertexConsumer lines = buffers.getBuffer(RenderType.lines());
            float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
            for (EntityNPCInterface npc : npcs) {
                // The box is moved from the tick position to the interpolated render position so
                // it follows the NPC smoothly; e.g. xOld 10, x 11, partial 0.25 gives a shift of
                // -0.75.
                AABB box = npc.getBoundingBox().move(
                        Mth.lerp(partial, npc.xOld, npc.getX()) - npc.getX(),
                        Mth.lerp(partial, npc.yOld, npc.getY()) - npc.getY(),
                        Mth.lerp(partial, npc.zOld, npc.getZ()) - npc.getZ());
                LevelRenderer.renderLineBox(pose, lines, box, 0.25F, 0.85F, 1.0F, 1.0F);
            }
            // Flushing here draws the boxes within this stage instead of leaving them queued in
            // the shared buffer.
            buffers.endBatch(RenderType.lines());
        } finally {
            // Popping in finally keeps the pose stack balanced even if drawing throws.
            pose.popPose();
        }
    }
}

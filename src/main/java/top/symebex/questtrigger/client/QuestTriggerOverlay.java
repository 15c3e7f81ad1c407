/*
 * At the after-block-entities render stage, while either hand holds the trigger item, outlines
 * each trigger in QuestTriggerClient.triggers whose dimension matches the current level. Each tag
 * is decoded through QuestTriggers.Trigger.read, and its corners become a box offset by the camera
 * position. The lines buffer is flushed once after the loop.
 */
package top.symebex.questtrigger.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import top.symebex.questtrigger.ModRegistry;
import top.symebex.questtrigger.QuestTriggers;

/** Outlines the saved quest triggers of the current dimension while the trigger item is held. */
public final class QuestTriggerOverlay {
    private QuestTriggerOverlay() {}

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // && binds tighter than ||, so the method returns early only when neither hand holds the
        // item.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES || mc.level == null || mc.player == null
                || !mc.player.getMainHandItem().is(ModRegistry.QUEST_TRIGGER_ITEM.get())
                && !mc.player.getOffhandItem().is(ModRegistry.QUEST_TRIGGER_ITEM.get())) return;
        // Dimensions are compared as resource location strings, such as "minecraft:overworld".
        String dim = mc.level.dimension().location().toString();
        PoseStack pose = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (Tag tag : QuestTriggerClient.triggers) {
            // Corners may come in either order: x1 5 and x2 2 give a box from x 2 to 6, spanning
            // blocks 2 through 5.
            QuestTriggers.Trigger t = QuestTriggers.Trigger.read((CompoundTag) tag);
            if (!t.dim().equals(dim)) continue;
            // The box covers both corner blocks whole, drawn relative to the camera.
            LevelRenderer.renderLineBox(pose, lines,
                    Math.min(t.x1(), t.x2()) - cam.x, Math.min(t.y1(), t.y2()) - cam.y, Math.min(t.z1(), t.z2()) - cam.z,
                    Math.max(t.x1(), t.x2()) + 1 - cam.x, Math.max(t.y1(), t.y2()) + 1 - cam.y, Math.max(t.z1(), t.z2()) + 1 - cam.z,
                    1.0F, 0.8F, 0.2F, 1.0F);
        }
        // Flushing here draws the boxes now instead of leaving them in the shared buffer.
        buffers.endBatch(RenderType.lines());
    }
}

/*
 * Renders a living entity into a GUI while containing any failure. inventory draws the entity with
 * the dispatcher's camera orientation and shadow flag swapped for its own values. It catches
 * runtime and linkage errors from rendering and from flushing, puts the dispatcher state and item
 * lighting back in every case, and reports whether drawing finished. nativeDisplay turns the
 * entity toward the cursor or to a fixed rotation, adjusts NPC orientation and name display, syncs
 * a custom NPC's model entity and delegates to inventory. It then restores all of those values.
 * Failures are logged at most once every ten seconds.
 */
package top.symebex.client.gui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.EntityUtil;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

import top.symebex.mixin.EntityPreviewDispatcherAccess;

/** Shared recovery boundary for native CNPC model rendering inside custom screens. */
public final class SafeEntityPreview {
    /**
     * System.nanoTime of the last logged failure; 0 means none has been logged yet.
     */
    private static long lastError;

    private SafeEntityPreview() {}

    public static boolean inventory(GuiGraphics g, int x, int y, int scale, Quaternionf pose,
            Quaternionf cameraOrientation, LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Copied so the saved value does not depend on the instance the dispatcher holds.
        Quaternionf oldCameraOrientation = new Quaternionf(dispatcher.cameraOrientation());
        boolean oldRenderShadow = ((EntityPreviewDispatcherAccess)dispatcher).symebex$renderShadow();

        // A fresh stack seeded with the GUI's current transform, so the caller's pose stack is
        // never pushed or left changed if rendering throws.
        PoseStack matrix = new PoseStack();
        matrix.last().pose().set(g.pose().last().pose());
        matrix.last().normal().set(g.pose().last().normal());
        boolean completed = false;
        try {
            matrix.translate(x, y, 50.0F);
            matrix.mulPose(new Matrix4f().scaling(scale, scale, -scale));
            matrix.mulPose(pose);

            Lighting.setupForEntityInInventory();
            if (cameraOrientation != null)
                dispatcher.overrideCameraOrientation(new Quaternionf(cameraOrientation).conjugate());
            dispatcher.setRenderShadow(false);

            RenderSystem.runAsFancy(() -> dispatcher.render(entity, 0.0D, 0.0D, 0.0D,
                    0.0F, 1.0F, matrix, g.bufferSource(), LightTexture.FULL_BRIGHT));
            completed = true;
        } catch (RuntimeException | LinkageError e) {
            failure(e);
        } finally {
            try {
                // Flushing here makes buffered geometry draw inside the guard, so errors raised
                // while drawing it also count as a failed render.
                g.flush();
            } catch (RuntimeException | LinkageError e) {
                completed = false;
                failure(e);
            } finally {
                // Runs even when the flush fails, so shadow, camera and lighting state never leak
                // into the rest of the screen.
                dispatcher.setRenderShadow(oldRenderShadow);
                dispatcher.overrideCameraOrientation(oldCameraOrientation);
                Lighting.setupFor3DItems();
            }
        }
        return completed;
    }

    public static boolean nativeDisplay(GuiGraphics g, LivingEntity entity, int x, int y,
            float zoom, int rotation, int mouseX, int mouseY, float guiLeft, float guiTop,
            boolean followCursor, boolean riders) {
        EntityNPCInterface npc = entity instanceof EntityNPCInterface value ? value : null;
        float oldRotY = entity.getYRot(), oldRotX = entity.getXRot();
        float oldBodyRot = entity.yBodyRot, oldRotHead = entity.yHeadRot, oldRotHeadO = entity.yHeadRotO;
        int oldOrientation = npc == null ? 0 : npc.ais.orientation;
        int oldShowName = npc == null ? 0 : npc.display.getShowName();
        try {
            float height = entity.getBbHeight();
            // Entities taller than 2.4 blocks are scaled down to about 2 blocks high; for example,
            // a height of 4 gives an upscale of 0.5.
            float upscale = height > 2.4F ? 2.0F / height : 1.0F;
            float dx = guiLeft + x - mouseX;
            float dy = guiTop + y - 50.0F * upscale * zoom - mouseY;
            // The atan result in radians is multiplied by 40 to turn toward the cursor. Example:
            // dx 80 gives atan(1) ≈ 0.785, about 31.4 plus rotation.
            entity.setYRot(followCursor ? (float)Math.atan(dx / 80.0F) * 40.0F + rotation : rotation);
            entity.setXRot(followCursor ? -(float)Math.atan(dy / 40.0F) * 20.0F : 0.0F);
            // Body and head rotations are set to the same yaw so the whole model faces one way.
            entity.yBodyRot = entity.getYRot();
            entity.yHeadRot = entity.getYRot();
            entity.yHeadRotO = entity.getYRot();
            if (npc != null) {
                npc.ais.orientation = (int)entity.getYRot();
                npc.display.setShowName(1);
            }
            // Copies the temporary pose into a custom NPC's model entity; the call in finally
            // copies the restored values back.
            copyModel(npc);

            Quaternionf pose = Axis.YP.rotationDegrees(180.0F)
                    .mul(Axis.ZP.rotationDegrees(180.0F))
                    .mul(Axis.YN.rotationDegrees(rotation));
            // The scale is at least 1, so a small zoom never collapses the model, and the identity
            // quaternion serves as the camera orientation.
            return inventory(g, (int)guiLeft + x, (int)guiTop + y,
                    Math.max(1, (int)(30.0F * upscale * zoom)),
                    pose, new Quaternionf(), entity);
        } finally {
            entity.setYRot(oldRotY);
            entity.setXRot(oldRotX);
            entity.yBodyRot = oldBodyRot;
            entity.yHeadRot = oldRotHead;
            entity.yHeadRotO = oldRotHeadO;
            if (npc != null) {
                npc.ais.orientation = oldOrientation;
                npc.display.setShowName(oldShowName);
            }
            copyModel(npc);
        }
    }

    /**
     * Does nothing for null or for NPCs that are not EntityCustomNpc, and does nothing when there
     * is no model entity.
     */
    private static void copyModel(EntityNPCInterface npc) {
        if (npc instanceof EntityCustomNpc custom) {
            LivingEntity model = custom.modelData.getEntity(custom);
            if (model != null) EntityUtil.Copy(npc, model);
        }
    }

    private static void failure(Throwable error) {
        long now = System.nanoTime();
        // Compares a nanoTime difference, which holds up even when the counter values are
        // negative.
        if (lastError == 0 || now - lastError > TimeUnit.SECONDS.toNanos(10)) {
            lastError = now;
            LoggerFactory.getLogger("symebex")
                    .warn("[preview] model rendering failed; GUI state restored", error);
        }
    }
}

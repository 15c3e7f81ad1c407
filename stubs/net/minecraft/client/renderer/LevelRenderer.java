// Stand-in for Minecraft's LevelRenderer: the box-outline helper emits its line vertices; world drawing is absent.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;

public class LevelRenderer implements AutoCloseable {
    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Empty here; in Minecraft this discards and rebuilds every loaded chunk section.
     */
    public void allChanged() {
    }

    /**
     * Empty here; Minecraft flags its visible-section graph for recomputation.
     */
    public void needsUpdate() {
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green,
            float blue, float alpha) {
        renderLineBox(poseStack, consumer, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ, red, green,
                blue, alpha);
    }

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY,
            double minZ, double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        float[] x = {(float) minX, (float) maxX};
        float[] y = {(float) minY, (float) maxY};
        float[] z = {(float) minZ, (float) maxZ};
        PoseStack.Pose pose = poseStack.last();
        // The 12 edges: 4 along each axis, each drawn as a line of two vertices.
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, consumer, x[0], y[a], z[b], x[1], y[a], z[b], 1, 0, 0, red, green, blue, alpha);
                line(pose, consumer, x[a], y[0], z[b], x[a], y[1], z[b], 0, 1, 0, red, green, blue, alpha);
                line(pose, consumer, x[a], y[b], z[0], x[a], y[b], z[1], 0, 0, 1, red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack.Pose pose, VertexConsumer consumer, float x1, float y1, float z1, float x2,
            float y2, float z2, float nx, float ny, float nz, float red, float green, float blue, float alpha) {
        consumer.addVertex(pose, x1, y1, z1).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
        consumer.addVertex(pose, x2, y2, z2).setColor(red, green, blue, alpha).setNormal(pose, nx, ny, nz);
    }

    @Override
    public void close() {
    }
}

/*
 * Registers a client part whose render records the current pose matrix and pushes an alpha of 200
 * through the buffer it is given. An MpmPartData with a transform is saved and loaded through NBT,
 * the copy is attached to an NPC with setVisible(2), and the parts layer renders it. The saved
 * transform must reach the pose, and the alpha must arrive halved, from 200 to 100.
 */
package top.symebex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.CustomEntities;
import noppes.npcs.client.layer.LayerParts;
import noppes.npcs.client.parts.MpmPartAbstractClient;
import noppes.npcs.client.parts.MpmPartData;
import noppes.npcs.entity.EntityCustomNpc;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class PartRenderingTest {
    @Test
    void aSavedPartTransformLoadsBackAndAppliesAtHalfAlphaForAHalfVisibleNpc() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("symebex", "test_part");
        // One-element arrays let the anonymous part and the proxy lambda store results that the
        // test reads afterwards.
        Matrix4f[] pose = new Matrix4f[1];
        int[] alpha = {-1};
        MpmPartAbstractClient.PARTS.put(id, new MpmPartAbstractClient(id, 0) {
            @Override
            public void render(MpmPartData data, PoseStack stack, MultiBufferSource buffer, int light, LivingEntity entity) {
                pose[0] = new Matrix4f(stack.last().pose());
                buffer.getBuffer(null).setColor(255, 255, 255, 200);
            }
        });
        // A vertex sink that keeps the alpha it is given.
        VertexConsumer sink = (VertexConsumer) Proxy.newProxyInstance(VertexConsumer.class.getClassLoader(),
            new Class<?>[] {VertexConsumer.class}, (proxy, method, args) -> {
                // Only the four-argument setColor is recorded. Every call returns the proxy, so
                // chained vertex calls keep working.
                if (method.getName().equals("setColor") && args.length == 4) alpha[0] = (int) args[3];
                return proxy;
            });

        MpmPartData part = new MpmPartData();
        part.partId = id;
        PartTransform transform = ((PartTransform.Access) part).symebex$partTransform();
        // Set on the original part only, so the values can reach the NPC only through getNbt and
        // setNbt.
        transform.set(0, 2);
        transform.set(3, 8);
        MpmPartData loaded = new MpmPartData();
        loaded.setNbt(part.getNbt());
        EntityCustomNpc npc = new EntityCustomNpc(CustomEntities.entityCustomNpc, TestHost.startServer().overworld());
        npc.modelData.mpmParts.add(loaded);
        npc.display.setVisible(2);
        new LayerParts().render(new PoseStack(), type -> sink, 0, npc, 0);

        // Scale 2 on X and an offset of 8 px, half a block.
        assertEquals(2, pose[0].m00());
        // m30 is the matrix's x translation; 8 px over 16 px per block gives 0.5.
        assertEquals(0.5F, pose[0].m30());
        assertEquals(100, alpha[0]);
    }
}

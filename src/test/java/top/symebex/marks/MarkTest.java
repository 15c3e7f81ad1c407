/*
 * Adds two marks to an NPC, gives each a different horizontal and vertical rotation flag through
 * the MarkRotation interface, and copies the mark data to a second NPC with getNBT and setNBT. The
 * loaded marks must keep their flags in order. Rendering each loaded mark must end by asking for
 * an entityCutout buffer with that mark's texture: one texture is in the symebex namespace and one
 * in customnpcs.
 */
package top.symebex.marks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import noppes.npcs.client.renderer.MarkRenderer;
import noppes.npcs.controllers.data.MarkData;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class MarkTest {
    @Test
    void extraMarkTypesDrawTheirTexturesAndRotationFlagsSaveAndLoadWithTheMark() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc npc = TestHost.npc(level, 0.5, 64, 0.5);
        MarkData data = MarkData.get(npc);
        // Marks are read back by index, so marks.get(0) is the heart and get(1) the star.
        MarkData.Mark heart = data.addMark(7, 0xFF0000);
        MarkData.Mark star = data.addMark(6, 0xFFFF00);
        ((MarkRotation) heart).symebex$rotation(true, false);
        ((MarkRotation) star).symebex$rotation(false, true);
        MarkData loaded = MarkData.get(TestHost.npc(level, 2.5, 64, 0.5));
        loaded.setNBT(data.getNBT());
        MarkRotation heartLoaded = (MarkRotation) loaded.marks.get(0);
        MarkRotation starLoaded = (MarkRotation) loaded.marks.get(1);
        assertTrue(heartLoaded.symebex$horizontal());
        assertFalse(heartLoaded.symebex$vertical());
        assertFalse(starLoaded.symebex$horizontal());
        assertTrue(starLoaded.symebex$vertical());

        // The buffer the quad is drawn into is the last one each render asks for.
        List<RenderType> drawn = new ArrayList<>();
        for (MarkData.Mark mark : loaded.marks) {
            List<RenderType> asked = new ArrayList<>();
            // The buffer source records each RenderType it is asked for and returns null instead
            // of a buffer, so only which buffers are requested, and in what order, is checked.
            MarkRenderer.render(npc, new PoseStack(), type -> {
                asked.add(type);
                return null;
            }, 0, mark);
            drawn.add(asked.getLast());
        }
        assertEquals(List.of(
                RenderType.entityCutout(ResourceLocation.fromNamespaceAndPath("symebex", "textures/marks/heart.png")),
                RenderType.entityCutout(ResourceLocation.fromNamespaceAndPath("customnpcs", "textures/marks/star.png"))),
                drawn);
    }
}

/*
 * Keeps one post shader instance for each nearby bard NPC so that its range can be drawn around
 * it. instances() does the work: it checks the world, the config toggle and the held wands, then
 * walks the rendered entities and updates or creates each bard's entry in the shared INSTANCES
 * map. Entries for NPCs that were not seen in that pass are dropped at the end.
 */
package bin.cnpcplus.bard.client;

import bin.cnpcplus.config.CnpcPlusConfig;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.client.gui.roles.GuiNpcBard;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobBard;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import top.symebex.shader.ShaderInstance;
import top.symebex.shader.client.ClientShaders;
import top.symebex.wand.WandTools;

/**
 * Keeps one post shader instance per bard npc in wand range, so the bard ranges can be drawn
 * while a hitbox-showing wand is held.
 */
public final class BardRangeOverlay {

    /**
     * This is the resource id of the post shader. isActive compares ids against it, and every
     * instance is built from it.
     */
    public static final String SHADER = "symebex:post/bard_range";

    private static final Map<UUID, ShaderInstance> INSTANCES = new LinkedHashMap<>();

    private BardRangeOverlay() {}

    /** Drops all shader instances; used whenever the overlay is not shown. */
    public static void clear() {
        INSTANCES.clear();
    }

    /**
     * Returns true only when the id is this shader and at least one stored instance reports itself
     * as active. An empty map gives false.
     */
    public static boolean isActive(String id) {
        return id.equals(SHADER)
                && INSTANCES.values().stream().anyMatch(ShaderInstance::isActive);
    }

    /**
     * Returns the live values view of INSTANCES in insertion order, so later updates and removals
     * show through it.
     */
    public static Collection<ShaderInstance> instances() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null
                || !CnpcPlusConfig.BARD_WAND_RANGE.get()
                || (!WandTools.showsHitboxes(mc.player.getMainHandItem())
                        && !WandTools.showsHitboxes(mc.player.getOffhandItem()))) {
            clear();
            return INSTANCES.values();
        }

        // Walk down to the innermost open sub GUI
        Screen screen = mc.screen;
        while (screen instanceof GuiBasic basic && basic.hasSubGui()) {
            screen = basic.getSubGui();
        }

        HashSet<UUID> keep = new HashSet<>();
        // The value is zero while the game is paused, so the outline uses current positions
        // instead of interpolating.
        float partialTick = mc.isPaused() ? 0.0F : mc.getTimer().getGameTimeDeltaPartialTick(true);
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof EntityNPCInterface npc)
                    || npc.isRemoved()
                    || !WandTools.inRange(npc.distanceToSqr(mc.player))) {
                continue;
            }

            if (!(npc.job instanceof JobBard job)) {
                continue;
            }

            int min = job.minRange;
            int max = job.maxRange;
            // While this npc's bard editor is open, preview the values being typed
            if (screen instanceof GuiNpcBard bard && bard.npc == npc) {
                if (bard.getTextField(2) != null) {
                    min = Mth.clamp(bard.getTextField(2).getInteger(), 0, 4096);
                }
                if (bard.getTextField(3) != null) {
                    max = Mth.clamp(bard.getTextField(3).getInteger(), 0, 4096);
                }
                // A typed max below min is raised to min. For example, fields of 8 and 3 give a
                // range of 8 to 8.
                max = Math.max(min, max);
            }

            keep.add(npc.getUUID());
            ShaderInstance shader = INSTANCES.computeIfAbsent(
                    npc.getUUID(),
                    id -> new ShaderInstance(
                            UUID.randomUUID(),
                            ClientShaders.MANAGER.get(SHADER),
                            "post"));

            AABB aabb = npc.getBoundingBox();
            // Shifts the box center by the gap between the interpolated position and the current
            // position, so the outline follows the NPC between ticks.
            Vec3 center = aabb.getCenter().add(npc.getPosition(partialTick).subtract(npc.position()));
            shader.setUniform("WorldPosition", new double[]{center.x, center.y, center.z});

            float halfX = (float) aabb.getXsize() / 2.0F;
            float halfY = (float) aabb.getYsize() / 2.0F;
            float halfZ = (float) aabb.getZsize() / 2.0F;
            // Vertical growth is half the range, using integer division. For example, min 5 on a
            // 0.6 by 1.8 box gives half sizes 5.3, 2.9 and 5.3.
            shader.setVec3("StartHalfSize", halfX + min, halfY + min / 2, halfZ + min);
            shader.setVec3("StopHalfSize", halfX + max, halfY + max / 2, halfZ + max);
            // The outer stop shape is shown only when the bard has an off range.
            shader.setBool("ShowStop", job.hasOffRange);
        }

        // Removes instances for NPCs not kept in this pass, such as ones that left range or lost
        // the bard job.
        INSTANCES.keySet().retainAll(keep);
        return INSTANCES.values();
    }
}

/*
 * Builds one range-preview post-shader effect per nearby Bard NPC, keyed by the NPC's UUID so each
 * effect is reused across calls. While the config option is off, the world or player is missing,
 * or neither hand holds a wand that shows hitboxes, every effect is dropped. Otherwise each call
 * refreshes position and size uniforms from the NPC's min and max ranges. These are taken from the
 * open Bard editor's unsaved fields when that editor belongs to the NPC. Effects for NPCs no
 * longer found are pruned at the end.
 */
package top.symebex.bard.client;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;

import noppes.npcs.client.gui.roles.GuiNpcBard;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.roles.JobBard;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import top.symebex.config.SymeBexConfigData;
import top.symebex.shader.ShaderInstance;
import top.symebex.shader.client.ClientShaders;
import top.symebex.wand.WandTools;

/** 每个 Bard NPC 复用一个效果实例。 */
public final class BardRangeOverlay {
    public static final String SHADER = "symebex:post/bard_range";
    private static final Map<UUID, ShaderInstance> INSTANCES = new LinkedHashMap<>();
    private BardRangeOverlay() {}
    public static void clear() {
        INSTANCES.clear();
    }

    public static boolean isActive(String id) {
        // Reports active only for this overlay's shader id, and only if at least one per-NPC
        // effect is active.
        return id.equals(SHADER) && INSTANCES.values().stream().anyMatch(ShaderInstance::isActive);
    }

    public static Collection<ShaderInstance> instances() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || !SymeBexConfigData.BardWandRange.get() || (!WandTools.showsHitboxes(mc.f_91074_.m_21205_()) && !WandTools.showsHitboxes(mc.f_91074_.m_21206_()))) { clear(); return INSTANCES.values(); }
        // Descend to the innermost sub GUI so an open Bard editor's unsaved range fields are previewed.
        Screen activeScreen = mc.f_91080_;
        while (activeScreen instanceof GuiBasic basic && basic.hasSubGui()) {
            activeScreen = basic.getSubGui();
        }
        var screen = activeScreen;
        var live = new HashSet<UUID>();
        // While the game is paused the partial tick is 0, so the preview does not interpolate
        // between frames.
        float partial = mc.m_91104_() ? 0f : mc.m_91296_();
        for (var entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof EntityNPCInterface npc) || npc.m_213877_() || !WandTools.inRange(npc.m_20280_(mc.f_91074_)) || !(npc.job instanceof JobBard bard)) continue;
            int min = bard.minRange, max = bard.maxRange;
            if (screen instanceof GuiNpcBard editor && editor.npc == npc) {
                // Text fields 2 and 3 hold min and max range, clamped to 0–512. Max is then raised
                // to at least min, so min 30 and max 10 previews both as 30.
                if (editor.getTextField(2) != null) min = Mth.m_14045_(editor.getTextField(2).getInteger(), 0, 512);
                if (editor.getTextField(3) != null) max = Mth.m_14045_(editor.getTextField(3).getInteger(), 0, 512);
                max = Math.max(min, max);
            }
            live.add(npc.m_20148_());
            // The effect keeps its own random UUID, separate from the NPC UUID used as the map
            // key.
            var effect = INSTANCES.computeIfAbsent(npc.m_20148_(), id -> new ShaderInstance(UUID.randomUUID(), ClientShaders.MANAGER.get(SHADER), "post"));
            var box = npc.m_20191_();
            // Shifts the box center by the gap between the interpolated and current position, so
            // the preview follows the NPC smoothly between ticks.
            var center = box.m_82399_().m_82549_(npc.m_20318_(partial).m_82546_(npc.m_20182_()));
            effect.setUniform("WorldPosition", new double[]{center.f_82479_, center.f_82480_, center.f_82481_});
            float half_x = (float) box.m_82362_() / 2f, half_y = (float) box.m_82376_() / 2f, half_z = (float) box.m_82385_() / 2f;
            // The vertical extent adds half the range using integer division, so a min of 5 adds 2
            // blocks on y.
            effect.setVec3("StartHalfSize", half_x + min, half_y + min / 2, half_z + min);
            effect.setVec3("StopHalfSize", half_x + max, half_y + max / 2, half_z + max);
            effect.setBool("ShowStop", bard.hasOffRange);
        }
        // Drops effects for NPCs that were not seen this pass, such as removed, out-of-range or no
        // longer Bard NPCs.
        INSTANCES.keySet().retainAll(live);
        return INSTANCES.values();
    }
}

/*
 * Saves and reloads an NPC whose respawn hide delay, death effects and script-set fire resistance
 * were set. It checks that each comes back, and that resistances are kept in a per-NPC file rather
 * than in the entity tag. Two hits then show the resistance cuts only its own damage type.
 */
package top.symebex.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import noppes.npcs.CustomNpcs;
import noppes.npcs.client.gui.SubGuiNpcRespawn;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.junit.jupiter.api.Test;

import top.symebex.drop.fx.DropFxConfig;
import top.symebex.drop.fx.ShapePreset;
import top.symebex.testhost.TestHost;

class StatsExtrasTest {
    @Test
    void extrasAndScriptResistancesSurviveSaveAndLoadAndResistOnlyTheirDamageType() throws Exception {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        npc.stats.hideKilledBody = true;
        SubGuiNpcRespawn panel = new SubGuiNpcRespawn(npc.stats);
        panel.init();
        // The delay is typed into text field 8, and unFocused commits it, as the 40 read back
        // after loading shows.
        GuiTextFieldNop delay = panel.getTextField(8);
        delay.setValue("40");
        panel.unFocused(delay);
        DropFxConfig fx = new DropFxConfig("minecraft:flame");
        fx.shapes.add(new ShapePreset());
        DeathFxStore.put(npc.stats, List.of(fx));
        // Scripts call the stats' API methods by name.
        DataStats.class.getMethod("setResistance", String.class, float.class).invoke(npc.stats, "minecraft:in_fire", 75F);

        CompoundTag tag = npc.saveWithoutId(new CompoundTag());
        // Resistances are not in the saved tag but in a file named by the NPC's UUID.
        assertFalse(tag.contains("Resistances"));
        assertTrue(new File(CustomNpcs.getLevelSaveDirectory(), "data/symebex/npcdata/resistances/" + npc.getUUID() + ".dat").isFile());
        EntityCustomNpc loaded = TestHost.npc(server.overworld(), 0, 64, 0);
        // Loading the tag gives the new NPC the saved UUID, so its resistance file is the one
        // written above.
        loaded.load(tag);
        assertEquals(40, HideDelayStore.get(loaded.stats));
        assertEquals(1, DeathFxStore.size(loaded.stats));
        // It was set as "minecraft:in_fire" and reads back as "in_fire", so both forms name the
        // same type.
        assertEquals(75F, DataStats.class.getMethod("getResistance", String.class).invoke(loaded.stats, "in_fire"));

        loaded.hurt(loaded.damageSources().inFire(), 8F);
        // 75% resistance turns 8 fire damage into 2.
        assertEquals(loaded.getMaxHealth() - 2F, loaded.getHealth(), 1e-4F);
        // Resetting invulnerableTime keeps the next hit from falling in the vanilla
        // invulnerability window after the first.
        loaded.invulnerableTime = 0;
        loaded.hurt(loaded.damageSources().lava(), 8F);
        // Lava is not resisted: the full 8, on top of the earlier 2, is 10 lost.
        assertEquals(loaded.getMaxHealth() - 10F, loaded.getHealth(), 1e-4F);
    }
}

/*
 * Tests that on-hit buffs and spin set in the NPC's projectile panel travel with a fired shot and
 * reach only what it damages. The first test sets slowness (amplifier 2, 3 seconds) in the buff
 * editor opened from the panel and a Y spin of 4.5. It then fires and clears the NPC's store
 * before the hit. The target must take damage and get the effect, and a later zero-strength shot
 * must apply nothing. The second test gives a shot a blast of radius 1 plus the stock splash. Only
 * entities the blast reached may get the buff and poison.
 */
package top.symebex.ranged;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bin.cnpcplus.melee.client.SubGuiMeleeBuffs;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

import noppes.npcs.CustomEntities;
import noppes.npcs.client.gui.SubGuiNpcProjectiles;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.entity.data.DataRanged;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;

import org.junit.jupiter.api.Test;

import top.symebex.testhost.TestHost;

class RangedBuffTest {
    // The game has registered every effect before a world runs.
    private static final Holder<MobEffect> SLOWNESS = MobEffects.MOVEMENT_SLOWDOWN;

    // A shot from the NPC, fired along +x from just west of the target.
    private static EntityProjectile fire(EntityCustomNpc npc, EntityCustomNpc target) {
        // The shot starts one block west of the target and one block above its feet, so its speed
        // of 1 along +x reaches the target within its first tick.
        EntityProjectile shot = new EntityProjectile(CustomEntities.entityProjectile, npc.level());
        shot.moveTo(target.getX() - 1, target.getY() + 1, target.getZ());
        npc.level().addFreshEntity(shot);
        // Reads the NPC's ranged stats into the shot before it moves. Because the test clears the
        // store after firing, the shot must keep what it got from this call.
        shot.getStatProperties(npc.stats.ranged);
        shot.setDeltaMovement(new Vec3(1, 0, 0));
        return shot;
    }

    @Test
    void buffsAndSpinSetInTheProjectilePanelRideTheShotAndLandWithDamage() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc npc = TestHost.npc(level, 0, 64, 0);
        DataRanged ranged = npc.stats.ranged;
        SubGuiNpcProjectiles panel = new SubGuiNpcProjectiles(ranged);
        panel.init();
        // Button 60 opens the buff editor as a sub-screen of the panel.
        panel.getButton(60).onPress();
        SubGuiMeleeBuffs editor = assertInstanceOf(SubGuiMeleeBuffs.class, panel.getSubGui());
        editor.init();
        editor.getScroll(1).setSelected("minecraft:slowness");
        // Clicking the selected entry loads slowness into the editor's fields.
        editor.scrollClicked(0, 0, 0, editor.getScroll(1));
        // Field 0 is the amplifier (2) and field 1 the duration in seconds (3). After the save
        // button, the store holds {2, 3} for slowness.
        editor.getTextField(0).setValue("2");
        editor.getTextField(1).setValue("3");
        editor.getButton(0).onPress();
        assertArrayEquals(new int[] {2, 3}, RangedBuffStore.get(ranged).get("minecraft:slowness"));
        GuiTextFieldNop spinY = panel.getTextField(13);
        spinY.setValue("4.5");
        // The spin field only takes effect when focus leaves it, so the test calls unFocused
        // directly.
        panel.unFocused(spinY);

        EntityCustomNpc target = TestHost.npc(level, 10, 64, 0);
        EntityProjectile shot = fire(npc, target);
        // The shot keeps what it was fired with.
        RangedBuffStore.clear(ranged);
        assertTrue(((ProjectileSpinAccess) shot).symebex$hasCustomSpin());
        // One tick moves the shot the one block to the target.
        shot.tick();
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertEquals(2, target.getEffect(SLOWNESS).getAmplifier());
        // The 3 seconds set in the editor, at 20 ticks per second, give 60 ticks.
        assertEquals(60, target.getEffect(SLOWNESS).getDuration());

        // A shot that takes no health off carries its buffs in vain.
        RangedBuffStore.put(ranged, "minecraft:slowness", 0, 5);
        ranged.setStrength(0);
        EntityCustomNpc unharmed = TestHost.npc(level, 10, 64, 10);
        fire(npc, unharmed).tick();
        assertFalse(unharmed.hasEffect(SLOWNESS));
    }

    @Test
    void aBlastGivesBuffsAndTheStockSplashOnlyToWhatItDamaged() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc npc = TestHost.npc(level, 0, 64, 0);
        RangedBuffStore.put(npc.stats.ranged, "minecraft:slowness", 0, 5);
        EntityCustomNpc target = TestHost.npc(level, 10, 64, 0);
        EntityCustomNpc near = TestHost.npc(level, 9, 64, 1);
        // Inside the splash box, but beyond the reach of a blast of radius 1.
        EntityCustomNpc beyond = TestHost.npc(level, 9, 64, -2.1);
        EntityProjectile shot = fire(npc, target);
        shot.explosiveRadius = 1;
        // Turns on the stock splash, which the checks below detect by its poison.
        shot.effect = 2;
        shot.tick();
        assertTrue(near.hasEffect(SLOWNESS) && near.hasEffect(MobEffects.POISON));
        assertFalse(beyond.hasEffect(SLOWNESS) || beyond.hasEffect(MobEffects.POISON));
        // Full health shows the blast never hurt this NPC, so neither the buff nor the splash may
        // land on it.
        assertEquals(beyond.getMaxHealth(), beyond.getHealth());
    }
}

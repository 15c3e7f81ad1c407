/*
 * Checks that melee buffs stored on an NPC's melee stats survive a save and load. It also checks
 * that they are applied, together with the NPC's own melee effect, only when a hit takes health.
 */
package bin.cnpcplus.melee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import noppes.npcs.entity.EntityCustomNpc;

import org.junit.jupiter.api.Test;

import top.symebex.testhost.TestHost;

class MeleeBuffTest {
    // The game has registered every effect before a world runs.
    private static final Holder<MobEffect> SLOWNESS = MobEffects.MOVEMENT_SLOWDOWN;

    @Test
    void savedMeleeBuffsLandOnlyWithAHitThatDealsDamage() {
        MinecraftServer server = TestHost.startServer();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        ((MeleeBuffsAccess) npc.stats.melee).symebex$getMeleeBuffs().add(new MeleeBuff("minecraft:slowness", 1, 4));
        ((MeleeBuffsAccess) npc.stats.melee).symebex$getMeleeBuffs().add(new MeleeBuff("symebex:fire", 0, 3));
        // This is the NPC's own melee effect, which the POISON check below observes.
        npc.stats.melee.setEffect(2, 0, 5);
        EntityCustomNpc fighter = TestHost.npc(server.overworld(), 0, 64, 0);
        // The buffs reach the fighter only through the saved tag, so this also checks that they
        // are written and read back.
        fighter.load(npc.saveWithoutId(new CompoundTag()));

        EntityCustomNpc hit = TestHost.npc(server.overworld(), 1, 64, 0);
        assertTrue(fighter.doHurtTarget(hit));
        assertEquals(1, hit.getEffect(SLOWNESS).getAmplifier());
        // A buff duration of 4 seconds becomes 80 ticks at 20 ticks per second.
        assertEquals(80, hit.getEffect(SLOWNESS).getDuration());
        // The fire buff's 3 seconds become 60 fire ticks.
        assertEquals(60, hit.getRemainingFireTicks());
        assertTrue(hit.hasEffect(MobEffects.POISON));

        // A blow that takes no health off applies neither the buffs nor the NPC's own effect.
        fighter.stats.melee.setStrength(0);
        EntityCustomNpc unharmed = TestHost.npc(server.overworld(), 1, 64, 1);
        fighter.doHurtTarget(unharmed);
        assertFalse(unharmed.hasEffect(SLOWNESS) || unharmed.hasEffect(MobEffects.POISON));
        assertTrue(unharmed.getRemainingFireTicks() <= 0);
    }
}

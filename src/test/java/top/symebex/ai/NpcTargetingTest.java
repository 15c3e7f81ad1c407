/*
 * Checks that an NPC refuses a target it may not pursue: one beyond a pursuit radius around its
 * spot, any target while it is frozen, and another NPC flagged untargetable. In each case the
 * flags are set on one NPC's advanced data and copied to a fresh NPC through save and readToNBT,
 * so the saved form is tested as well. Every check calls setTarget and reads getTarget back.
 */
package top.symebex.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class NpcTargetingTest {
    @Test
    void pursuitLimitRefusesTargetsOutsideTheRadiusAroundHomeAndWhileFrozen() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        ServerPlayer far = TestHost.player(server, "Far", 0);
        ServerPlayer near = TestHost.player(server, "Near", 0);
        far.teleportTo(20.5, 64, 0.5);
        near.teleportTo(6.5, 64, 0.5);
        // This NPC only carries the settings, and the tested NPC receives them through the saved
        // tag.
        EntityCustomNpc edited = TestHost.npc(level, 0.5, 64, 0.5);
        ((PursuitLimit) edited.advanced).symebex$setPursuitLimited(true);
        ((PursuitLimit) edited.advanced).symebex$setPursuitRadius(10);
        EntityCustomNpc npc = TestHost.npc(level, 0.5, 64, 0.5);
        npc.advanced.readToNBT(edited.advanced.save(new CompoundTag()));
        assertTrue(((PursuitLimit) npc.advanced).symebex$isPursuitLimited());
        assertEquals(10, ((PursuitLimit) npc.advanced).symebex$getPursuitRadius());

        // The NPC stands at x 0.5 with a radius of 10. Far at x 20.5 is 20 blocks away and is
        // refused. Near at x 6.5 is 6 blocks away and is kept.
        npc.setTarget(far);
        assertNull(npc.getTarget());
        npc.setTarget(near);
        assertSame(near, npc.getTarget());

        // The target is cleared first because a refused setTarget would otherwise leave near in
        // place and the null check below would fail.
        npc.setTarget(null);
        ((NpcControlAccess) npc).symebex$setFrozen(true);
        npc.setTarget(near);
        assertNull(npc.getTarget());
    }

    @Test
    void untargetableFlagSavesAndLoadsAndTheNpcIsRefusedAsTarget() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc attacker = TestHost.npc(level, 0.5, 64, 0.5);
        EntityCustomNpc other = TestHost.npc(level, 2.5, 64, 0.5);
        EntityCustomNpc edited = TestHost.npc(level, 3.5, 64, 0.5);
        ((UntargetableAccess) edited.advanced).symebex$setUntargetable(true);
        EntityCustomNpc protectedNpc = TestHost.npc(level, 4.5, 64, 0.5);
        // The untargetable flag reaches this NPC only through the edited NPC's saved tag.
        protectedNpc.advanced.readToNBT(edited.advanced.save(new CompoundTag()));

        attacker.setTarget(protectedNpc);
        assertNull(attacker.getTarget());
        attacker.setTarget(other);
        assertSame(other, attacker.getTarget());
        // A target that becomes untargetable is dropped on the next tick.
        ((UntargetableAccess) other.advanced).symebex$setUntargetable(true);
        attacker.tick();
        assertNull(attacker.getTarget());
    }
}

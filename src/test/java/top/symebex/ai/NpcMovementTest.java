package top.symebex.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.mixin.MobGoalSelectorAccess;
import top.symebex.testhost.TestHost;

class NpcMovementTest {
    private static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick(() -> true);
    }

    @Test
    void npcHitFromOutOfSightWalksTowardTheHitBySetDistance() {
        ServerLevel level = TestHost.startServer().overworld();
        EntityCustomNpc inspecting = TestHost.npc(level, 0.5, 64, 0.5);
        EntityCustomNpc plain = TestHost.npc(level, 0.5, 64, 10.5);
        ((DamageInspectionAccess) inspecting.advanced).symebex$setDamageInspectionEnabled(true);
        ((DamageInspectionAccess) inspecting.advanced).symebex$setInspectionDistance(4);
        // An explosion 20 blocks east, with no attacker the NPC could see.
        inspecting.hurt(new DamageSource(DamageSources.holder(DamageTypes.EXPLOSION), new Vec3(20.5, 64, 0.5)), 1);
        plain.hurt(new DamageSource(DamageSources.holder(DamageTypes.EXPLOSION), new Vec3(20.5, 64, 10.5)), 1);
        tick(level, 300);
        assertEquals(4.5, inspecting.getX(), 0.5);
        assertEquals(0.5, inspecting.getZ(), 0.1);
        assertEquals(0.5, plain.getX(), 1e-6);
        // After observing the point, the inspection ends and leaves MOVE to the other goals.
        assertTrue(((MobGoalSelectorAccess) inspecting).symebex$getGoalSelector().getRunningGoals()
                .noneMatch(running -> running.getGoal() instanceof DamageInspectionGoal));
    }

    @Test
    void npcTurnedBackByItsPursuitLimitReachesItsExactHome() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        ServerPlayer far = TestHost.player(server, "Far", 0);
        EntityCustomNpc npc = TestHost.npc(level, 0.5, 64, 0.5);
        // A wide NPC: its own navigator takes a waypoint as reached where it steers it, by width.
        npc.display.setSize(25);
        npc.refreshDimensions();
        Vec3 home = PursuitLimit.home(npc);
        ((PursuitLimit) npc.advanced).symebex$setPursuitLimited(true);
        ((PursuitLimit) npc.advanced).symebex$setPursuitRadius(8);
        // The pursuit filter refuses a target outside the radius, so it is taken within it.
        far.teleportTo(2.5, 64, 0.5);
        npc.setTarget(far);
        npc.moveTo(-2.5, 64, -1.5);
        npc.setOnGround(true);
        far.teleportTo(30.5, 64, 0.5);
        tick(level, 1);
        assertNull(npc.getTarget());
        assertEquals(home, ReturnHomeState.target(npc));
        // The NPC mod's return goal walks it back to its start block with the NPC's navigation.
        npc.getNavigation().moveTo(home.x, home.y, home.z, 1.0);
        tick(level, 300);
        assertEquals(home.x, npc.getX(), 0.02);
        assertEquals(home.z, npc.getZ(), 0.02);
        assertNull(ReturnHomeState.target(npc));
    }
}

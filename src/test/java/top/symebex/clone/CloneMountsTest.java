/*
 * Checks that the cloner captures a whole riding stack and that spawning the captured tag rebuilds
 * it. Used on the rider, the PlayerInteractEvent handler stores in PlayerData.cloned a tag rooted
 * at the mount, with the rider as a compound in its Passengers list. spawnClone then creates the
 * mount at a new position with a fresh rider aboard.
 */
package top.symebex.clone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import noppes.npcs.CustomItems;
import noppes.npcs.ServerEventsHandler;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketToolMobSpawner;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class CloneMountsTest {
    @Test
    void clonerCapturesTheWholeMountAndSpawningBringsBackTheRiderMounted() {
        MinecraftServer server = TestHost.startServer();
        ServerLevel level = server.overworld();
        new ServerCloneController();
        EntityCustomNpc mount = TestHost.npc(level, 0, 64, 0);
        EntityCustomNpc rider = TestHost.npc(level, 0, 64, 0);
        mount.display.setName("Horse");
        rider.display.setName("Knight");
        rider.startRiding(mount, true);
        ServerPlayer op = TestHost.player(server, "Admin", 4);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CustomItems.cloner));

        // The cloner aimed at the rider copies the stack from its topmost vehicle down.
        new ServerEventsHandler().invoke(new PlayerInteractEvent.EntityInteract(op, InteractionHand.MAIN_HAND, rider));
        CompoundTag cloned = PlayerData.get(op).cloned;
        assertEquals("Horse", cloned.getString("Name"));
        // 10 is the NBT compound tag type, so the list is read as compounds.
        assertEquals("Knight", cloned.getList("Passengers", 10).getCompound(0).getString("Name"));

        // Spawning from a copy leaves the tag in PlayerData unchanged, whatever spawnClone does to
        // its argument.
        Entity spawned = SPacketToolMobSpawner.spawnClone(cloned.copy(), 10.5, 64, 10.5, level);
        assertNotNull(spawned);
        assertEquals(1, spawned.getPassengers().size());
        EntityNPCInterface knight = (EntityNPCInterface) spawned.getPassengers().getFirst();
        assertEquals("Knight", knight.display.getName());
        assertEquals(level, knight.level());
        assertEquals(10.5, knight.getX());
        // The rider comes back as a new entity with its own UUID, in the same level and at the
        // spawn X of 10.5.
        assertNotEquals(rider.getUUID(), knight.getUUID());
    }
}

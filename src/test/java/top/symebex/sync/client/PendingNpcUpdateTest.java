package top.symebex.sync.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import noppes.npcs.CustomEntities;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.packets.client.PacketNpcUpdate;
import org.junit.jupiter.api.Test;

class PendingNpcUpdateTest {
    @Test
    void anUpdateForAnNpcNotYetOnTheClientIsAppliedOnALaterTick() {
        // The host registers @EventBusSubscriber classes on the game bus.
        NeoForge.EVENT_BUS.register(PendingNpcUpdateStore.class);
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(null, Level.OVERWORLD);
        mc.level = level;
        EntityCustomNpc npc = new EntityCustomNpc(CustomEntities.entityCustomNpc, level);
        CompoundTag data = npc.writeSpawnData();
        data.putInt("MaxHealth", 77);

        new PacketNpcUpdate(npc.getId(), data).handle();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        level.addEntity(npc);
        assertEquals(20, npc.stats.maxHealth);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(77, npc.stats.maxHealth);
        mc.level = null;
    }
}

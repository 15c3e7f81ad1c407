/*
 * A client-side cache of boss-bar colours keyed by boss event id. receive adds or drops an entry
 * per packet, and color returns null for an unknown id. The cache is cleared on logout so that ids
 * from one server do not colour bars on the next.
 */
package top.symebex.bossbar.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import top.symebex.bossbar.BossBarPacket;

@EventBusSubscriber(modid = "symebex", value = Dist.CLIENT)
public final class BossBarColors {
    private static final Map<UUID, Integer> COLORS = new HashMap<>();

    private BossBarColors() {}

    public static void receive(BossBarPacket packet) {
        if (packet.removed()) COLORS.remove(packet.id());
        else COLORS.put(packet.id(), packet.rgb());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { COLORS.clear(); }

    public static Integer color(UUID id) { return COLORS.get(id); }
}

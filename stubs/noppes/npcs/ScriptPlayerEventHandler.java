// Stand-in for the NPC mod's ScriptPlayerEventHandler: only what this project uses.
package noppes.npcs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import noppes.npcs.api.event.PlayerEvent;
import noppes.npcs.constants.EnumScriptType;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.PlayerScriptData;

// Hands player events to the player scripts.
public class ScriptPlayerEventHandler {
    @SubscribeEvent
    public void onServerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.tickCount % 10 == 0) {
            PlayerScriptData handler = PlayerData.get(player).scriptData;
            if (handler != null && handler.isEnabled()) {
                handler.runScript(EnumScriptType.TICK, new PlayerEvent.UpdateEvent(handler.getPlayer()));
            }
        }
    }

    @SubscribeEvent
    public void invoke(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) {
            return;
        }
        PlayerScriptData handler = PlayerData.get(player).scriptData;
        if (handler == null || !handler.isEnabled()) {
            return;
        }
        Entity source = NoppesUtilServer.GetDamageSourcee(event.getSource());
        PlayerEvent.DamagedEvent damaged = new PlayerEvent.DamagedEvent(handler.getPlayer(), source,
                event.getNewDamage(), event.getSource());
        if (EventHooks.onPlayerDamaged(handler, damaged)) {
            event.setNewDamage(0.0F);
        } else {
            event.setNewDamage(damaged.damage);
        }
    }
}

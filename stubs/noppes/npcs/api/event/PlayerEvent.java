// Stand-in for the NPC mod's PlayerEvent: only what this project uses.
package noppes.npcs.api.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.ICancellableEvent;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.api.entity.IEntity;
import noppes.npcs.api.entity.IPlayer;

public class PlayerEvent extends CustomNPCsEvent {
    public final IPlayer<?> player;

    public PlayerEvent(IPlayer<?> player) {
        this.player = player;
    }

    public static class InitEvent extends PlayerEvent {
        public InitEvent(IPlayer<?> player) {
            super(player);
        }
    }

    public static class UpdateEvent extends PlayerEvent {
        public UpdateEvent(IPlayer<?> player) {
            super(player);
        }
    }

    public static class TimerEvent extends PlayerEvent {
        public final int id;

        public TimerEvent(IPlayer<?> player, int id) {
            super(player);
            this.id = id;
        }
    }

    public static class LoginEvent extends PlayerEvent {
        public LoginEvent(IPlayer<?> player) {
            super(player);
        }
    }

    public static class LogoutEvent extends PlayerEvent {
        public LogoutEvent(IPlayer<?> player) {
            super(player);
        }
    }

    public static class DamagedEvent extends PlayerEvent implements ICancellableEvent {
        public final IEntity<?> source;
        public final DamageSource damageSource;
        public float damage;
        public boolean clearTarget = false;

        public DamagedEvent(IPlayer<?> player, Entity source, float damage, DamageSource damageSource) {
            super(player);
            this.source = source == null ? null : NpcAPI.Instance().getIEntity(source);
            this.damage = damage;
            this.damageSource = damageSource;
        }
    }
}

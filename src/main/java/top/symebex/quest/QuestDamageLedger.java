/*
 * Tallies, per living victim on the server, how much damage each responsible player dealt, and on
 * evaluate credits the victim to the top contributor. Entries live in a WeakHashMap keyed by the
 * entity, so a victim that is never evaluated does not keep its entry reachable. evaluate removes
 * the entry, so each victim is credited at most once.
 */
package top.symebex.quest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import noppes.npcs.entity.EntityNPCInterface;

public final class QuestDamageLedger {
    private static final class Damage {
        final Map<UUID, Double> players = new HashMap<>();
    }

    private static final Map<LivingEntity, Damage> DAMAGE = new WeakHashMap<>();

    private QuestDamageLedger() {}

    @SubscribeEvent
    public static void record(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Client-side events and zero or negative final damage are ignored.
        if (victim.level().isClientSide || event.getNewDamage() <= 0.0F) return;
        Damage damage = DAMAGE.computeIfAbsent(victim, ignored -> new Damage());
        double amount = event.getNewDamage();
        DamageSource source = event.getSource();
        Player player = responsiblePlayer(source.getEntity());
        // The causing entity is tried first and the direct entity only if it yields no player, so
        // an arrow shot by a player credits that player either way.
        if (player == null) player = responsiblePlayer(source.getDirectEntity());
        if (player != null) damage.players.merge(player.getUUID(), amount, Double::sum);
    }

    public static Player evaluate(LivingEntity victim) {
        Damage damage = DAMAGE.remove(victim);
        UUID credited = damage == null ? null : selectContributor(damage.players);
        // Null when nobody qualified or no server is reachable; getPlayer also gives null for a
        // player no longer online.
        if (credited == null || victim.level().getServer() == null) return null;
        return victim.level().getServer().getPlayerList().getPlayer(credited);
    }

    static UUID selectContributor(Map<UUID, Double> contributions) {
        UUID credited = null;
        double largest = 0.0;
        for (Map.Entry<UUID, Double> entry : contributions.entrySet()) {
            // Strict greater-than means zero totals are never credited and, on a tie, the first
            // entry iterated wins, whose order a HashMap leaves unspecified; {A: 4.0, B: 6.5}
            // credits B.
            if (entry.getValue() > largest) {
                largest = entry.getValue();
                credited = entry.getKey();
            }
        }
        return credited;
    }

    /**
     * A player counts directly; projectiles, NPCs and tamed animals count only when their owner is
     * a player.
     */
    private static Player responsiblePlayer(Entity source) {
        if (source instanceof Player player) return player;
        if (source instanceof Projectile projectile && projectile.getOwner() instanceof Player player) return player;
        if (source instanceof EntityNPCInterface npc && npc.getOwner() instanceof Player player) return player;
        if (source instanceof TamableAnimal animal && animal.getOwner() instanceof Player player) return player;
        return null;
    }
}

/*
 * Redirects quest kill credit on entity death to the player chosen by QuestDamageLedger.evaluate.
 * Where the death handler would call doQuest for the killing player, the redirect credits the
 * ledger's player instead, falling back to the killer when the ledger returns null. After invoke
 * returns, the ledger is evaluated again for the dead entity, and any player it yields is credited
 * with waypoints on. Both credits run inside QuestAreaKillContext.run with the victim.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import noppes.npcs.ServerEventsHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.QuestAreaKillContext;
import top.symebex.quest.QuestDamageLedger;

@Mixin(value = ServerEventsHandler.class, remap = false)
public abstract class MixinServerEventsHandlerQuestDamage {
    /**
     * Invoker exposes the handler's doQuest so both injection points can call it directly.
     */
    @Invoker("doQuest")
    protected abstract void symebex$doQuest(Player player, LivingEntity victim, boolean waypoints);

    @Redirect(method = "invoke(Lnet/neoforged/neoforge/event/entity/living/LivingDeathEvent;)V",
            at = @At(value = "INVOKE", target = "Lnoppes/npcs/ServerEventsHandler;doQuest(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/LivingEntity;Z)V"),
            require = 1)
    private void symebex$useDamageShare(ServerEventsHandler handler, Player deathPlayer, LivingEntity victim, boolean waypoints) {
        // A null result means the ledger picked nobody, and the original death player keeps the
        // credit.
        Player reward = QuestDamageLedger.evaluate(victim);
        // The victim is known only here, so area-kill quests check it while the credit runs.
        QuestAreaKillContext.run(victim, () -> symebex$doQuest(reward == null ? deathPlayer : reward, victim, waypoints));
    }

    /**
     * Runs at each return of invoke, including returns where the redirected doQuest was never
     * reached; client-side deaths are ignored.
     */
    @Inject(method = "invoke(Lnet/neoforged/neoforge/event/entity/living/LivingDeathEvent;)V", at = @At("RETURN"), require = 1, remap = false)
    private void symebex$creditOtherSources(LivingDeathEvent event, CallbackInfo callback) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        Player reward = QuestDamageLedger.evaluate(event.getEntity());
        if (reward != null) {
            QuestAreaKillContext.run(event.getEntity(), () -> symebex$doQuest(reward, event.getEntity(), true));
        }
    }
}

package top.symebex.quest;

import net.minecraft.world.entity.LivingEntity;

/**
 * The victim of the kill the host is crediting right now, so QuestAreaKill can check it against
 * its area while the host looks up the kill targets.
 */
public final class QuestAreaKillContext {
    private static final ThreadLocal<LivingEntity> VICTIM = new ThreadLocal<>();

    private QuestAreaKillContext() {}

    public static LivingEntity current() {
        return VICTIM.get();
    }

    /** Runs the credit with the victim set, and clears it afterwards even if the credit throws. */
    public static void run(LivingEntity victim, Runnable credit) {
        VICTIM.set(victim);
        try {
            credit.run();
        } finally {
            VICTIM.remove();
        }
    }
}

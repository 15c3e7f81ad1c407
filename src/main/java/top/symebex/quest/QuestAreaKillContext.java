package top.symebex.quest;

import net.minecraft.world.entity.LivingEntity;

/** The victim of the kill being credited on this thread, or null outside of one. */
public final class QuestAreaKillContext {
    private static final ThreadLocal<LivingEntity> VICTIM = new ThreadLocal<>();

    private QuestAreaKillContext() {}

    public static LivingEntity current() {
        return VICTIM.get();
    }
}

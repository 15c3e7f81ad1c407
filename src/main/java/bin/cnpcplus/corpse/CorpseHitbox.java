package bin.cnpcplus.corpse;

import bin.cnpcplus.config.CnpcPlusConfig;

import noppes.npcs.entity.EntityNPCInterface;

/**
 * The "resting corpse" predicate.
 *
 * <p>The check holds only when:</p>
 * <ul>
 *   <li>The {@link CnpcPlusConfig#CORPSE_NO_COLLISION} toggle is on.</li>
 *   <li>The NPC is dead ({@code isKilled() == true}).</li>
 *   <li>The NPC's AI has {@code returnToStart} set.</li>
 * </ul>
 */
public final class CorpseHitbox {

    private CorpseHitbox() {
    }

    public static boolean isRestingCorpse(EntityNPCInterface npc) {
        // A null npc or null ais yields false rather than throwing.
        if (npc == null) {
            return false;
        }
        if (!CnpcPlusConfig.CORPSE_NO_COLLISION.get()) {
            return false;
        }
        if (!npc.isKilled()) {
            return false;
        }
        return npc.ais != null && npc.ais.returnToStart;
    }
}

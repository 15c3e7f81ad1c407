package bin.cnpcplus.lines;

import noppes.npcs.controllers.data.Lines;

/**
 * The melee-hit line category (type 6) that a mixin adds to DataAdvanced.
 */
public interface MeleeHitLinesAccess {
    Lines symebex$getMeleeHitLines();
}

/*
 * Getter and setter pair for a fallback MarkData held by the implementing object.
 */
package top.symebex.marks;

import noppes.npcs.controllers.data.MarkData;

public interface MarkFallbackAccess {
    MarkData symebex$markFallback();
    void symebex$markFallback(MarkData data);
}

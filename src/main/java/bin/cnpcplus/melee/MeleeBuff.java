package bin.cnpcplus.melee;

/** One extra effect an NPC's hit puts on its target; "symebex:fire" sets the target alight. */
public final class MeleeBuff {
    public final String effectId;
    public final int amp;
    public final int seconds;

    public MeleeBuff(String effectId, int amp, int seconds) {
        this.effectId = effectId;
        this.amp = clampAmp(amp);
        this.seconds = clampSeconds(seconds);
    }

    // Effect amplifiers are saved as an unsigned byte.
    public static int clampAmp(int amp) {
        return Math.max(0, Math.min(255, amp));
    }

    // Capped like the script potion API, which keeps seconds * 20 inside an int.
    public static int clampSeconds(int seconds) {
        return Math.max(0, Math.min(1_000_000, seconds));
    }
}

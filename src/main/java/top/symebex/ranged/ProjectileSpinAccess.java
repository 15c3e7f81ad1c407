package top.symebex.ranged;

/**
 * Exposes whether a projectile has a custom spin.
 */
public interface ProjectileSpinAccess {
    /**
     * The symebex$ prefix is part of the method name, so every implementation must use it
     * exactly.
     */
    boolean symebex$hasCustomSpin();
}

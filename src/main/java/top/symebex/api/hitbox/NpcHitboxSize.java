/*
 * Immutable x, y, z size triple returned by hitbox size queries.
 */
package top.symebex.api.hitbox;

public record NpcHitboxSize(double x, double y, double z) {}

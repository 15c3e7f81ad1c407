// Stand-in for Minecraft's DamageType: only what this project uses.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}

// Stand-in for Minecraft's Enemy: only what this project uses.
package net.minecraft.world.entity.monster;

public interface Enemy {
}

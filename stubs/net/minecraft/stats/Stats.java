// Stand-in for Minecraft's Stats: only what this project uses.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    // Custom statistics are named by their ResourceLocation.
    public static final ResourceLocation INTERACT_WITH_CAMPFIRE = ResourceLocation.withDefaultNamespace("interact_with_campfire");
}

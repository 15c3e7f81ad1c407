// Stand-in for Minecraft's SoundEvent: only what this project uses.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    // Variable-range sounds reach 16 blocks at volume 1 and further when louder.
    public float getRange(float volume) {
        return volume > 1.0F ? 16.0F * volume : 16.0F;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}

// Stand-in for Minecraft's EntityAttachment: only what this project uses.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public enum EntityAttachment {
    PASSENGER,
    VEHICLE,
    NAME_TAG,
    WARDEN_CHEST;

    Vec3 defaultPoint(float width, float height) {
        return switch (this) {
            case PASSENGER, NAME_TAG -> new Vec3(0.0, height, 0.0);
            case VEHICLE -> Vec3.ZERO;
            case WARDEN_CHEST -> new Vec3(0.0, height / 2.0, 0.0);
        };
    }
}

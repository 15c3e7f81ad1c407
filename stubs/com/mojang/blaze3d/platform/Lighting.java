// Stand-in for Mojang's Lighting: light setup is a no-op.
package com.mojang.blaze3d.platform;

import org.joml.Matrix4f;

public class Lighting {
    public static void setupNetherLevel() {
    }

    public static void setupLevel() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupFor3DItems() {
    }

    public static void setupForEntityInInventory() {
    }

    public static void setupForEntityInInventory(Matrix4f matrix) {
    }
}

// Stand-in for Mojang's BlendMode: blend factors, with the last applied mode remembered statically.
package com.mojang.blaze3d.shaders;

import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;

public class BlendMode {
    private static BlendMode lastApplied;
    private final int srcColorFactor;
    private final int srcAlphaFactor;
    private final int dstColorFactor;
    private final int dstAlphaFactor;
    private final int blendFunc;
    private final boolean separateBlend;
    private final boolean opaque;

    private BlendMode(boolean separateBlend, boolean opaque, int srcColorFactor, int dstColorFactor,
            int srcAlphaFactor, int dstAlphaFactor, int blendFunc) {
        this.separateBlend = separateBlend;
        this.srcColorFactor = srcColorFactor;
        this.dstColorFactor = dstColorFactor;
        this.srcAlphaFactor = srcAlphaFactor;
        this.dstAlphaFactor = dstAlphaFactor;
        this.opaque = opaque;
        this.blendFunc = blendFunc;
    }

    public BlendMode() {
        this(false, true, 1, 0, 1, 0, 32774);
    }

    public BlendMode(int srcFactor, int dstFactor, int blendFunc) {
        this(false, false, srcFactor, dstFactor, srcFactor, dstFactor, blendFunc);
    }

    public BlendMode(int srcColorFactor, int dstColorFactor, int srcAlphaFactor, int dstAlphaFactor, int blendFunc) {
        this(true, false, srcColorFactor, dstColorFactor, srcAlphaFactor, dstAlphaFactor, blendFunc);
    }

    public void apply() {
        if (this.equals(lastApplied)) {
            return;
        }
        boolean opacityChanged = lastApplied == null || opaque != lastApplied.isOpaque();
        // Every applied mode becomes lastApplied here, while Minecraft's BlendMode updates
        // lastApplied only when opacity changes. There, a transparent mode equal to an earlier one
        // is skipped even after another transparent mode was applied in between; this stub applies
        // it again.
        lastApplied = this;
        if (opaque) {
            RenderSystem.disableBlend();
            return;
        }
        if (opacityChanged) {
            RenderSystem.enableBlend();
        }
        RenderSystem.blendEquation(blendFunc);
        if (separateBlend) {
            RenderSystem.blendFuncSeparate(srcColorFactor, dstColorFactor, srcAlphaFactor, dstAlphaFactor);
        } else {
            RenderSystem.blendFunc(srcColorFactor, dstColorFactor);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BlendMode mode)) {
            return false;
        }
        return blendFunc == mode.blendFunc && dstAlphaFactor == mode.dstAlphaFactor
                && dstColorFactor == mode.dstColorFactor && opaque == mode.opaque
                && separateBlend == mode.separateBlend && srcAlphaFactor == mode.srcAlphaFactor
                && srcColorFactor == mode.srcColorFactor;
    }

    @Override
    public int hashCode() {
        int h = srcColorFactor;
        h = 31 * h + srcAlphaFactor;
        h = 31 * h + dstColorFactor;
        h = 31 * h + dstAlphaFactor;
        h = 31 * h + blendFunc;
        h = 31 * h + (separateBlend ? 1 : 0);
        return 31 * h + (opaque ? 1 : 0);
    }

    public boolean isOpaque() {
        return opaque;
    }

    public static int stringToBlendFunc(String name) {
        String s = name.trim().toLowerCase(Locale.ROOT);
        return switch (s) {
            case "add" -> 32774;
            case "subtract" -> 32778;
            case "reversesubtract", "reverse_subtract" -> 32779;
            case "min" -> 32775;
            case "max" -> 32776;
            default -> 32774;
        };
    }

    public static int stringToBlendFactor(String name) {
        String s = name.trim().toLowerCase(Locale.ROOT).replaceAll("_", "").replaceAll("one", "1")
                .replaceAll("zero", "0").replaceAll("minus", "-");
        return switch (s) {
            case "0" -> 0;
            case "1" -> 1;
            case "srccolor" -> 768;
            case "1-srccolor" -> 769;
            case "dstcolor" -> 774;
            case "1-dstcolor" -> 775;
            case "srcalpha" -> 770;
            case "1-srcalpha" -> 771;
            case "dstalpha" -> 772;
            case "1-dstalpha" -> 773;
            default -> -1;
        };
    }
}

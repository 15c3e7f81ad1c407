/*
 * Maps mark type indices to display name keys and textures. Types 0 to 6 keep the caller's native
 * texture, and types from 7 up select a texture from the symebex namespace.
 */
package top.symebex.marks.client;

import java.util.Arrays;

import net.minecraft.resources.ResourceLocation;

public final class MarkTypes {
    /**
     * The array index is the mark type. The last nine entries line up in order with FILES, so
     * NAMES[7] pairs with EXTRA[0].
     */
    public static final String[] NAMES = {
            "gui.none", "mark.question", "mark.exclamation", "mark.pointer",
            "mark.skull", "mark.cross", "mark.star", "symebex.mark.heart",
            "symebex.mark.shield", "symebex.mark.diamond",
            "symebex.mark.check", "symebex.mark.flag",
            "symebex.mark.sword", "symebex.mark.coin",
            "symebex.mark.crown", "symebex.mark.lightning"
    };

    private static final String[] FILES = {
            "heart", "shield", "diamond", "check", "flag",
            "sword", "coin", "crown", "lightning"
    };

    private static final ResourceLocation[] EXTRA = Arrays.stream(FILES)
            .map(file -> ResourceLocation.fromNamespaceAndPath(
                    "symebex",
                    "textures/marks/" + file + ".png"))
            .toArray(ResourceLocation[]::new);

    private MarkTypes() {}

    /**
     * For example, type 9 returns EXTRA[2], the diamond texture. Type 3, any negative type, or
     * type 16 and above (16 - 7 = 9 is not below 9) falls back to nativeTexture.
     */
    public static ResourceLocation texture(int type, ResourceLocation nativeTexture) {
        return type >= 7 && type - 7 < EXTRA.length ? EXTRA[type - 7] : nativeTexture;
    }
}

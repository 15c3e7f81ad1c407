/*
 * Maps a full particle id string to a fixed first-frame texture under the vanilla particle texture
 * folder, so a GUI can draw a static preview icon without going through the particle engine. The
 * static initializer fills one HashMap once, when the class is initialized, mostly through the
 * icon helper. Many ids share one texture stem. of() is a plain exact-match lookup that returns
 * null for any id not listed, and the caller then shows a text icon instead.
 */
package top.symebex.drop.fx.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * 粒子 ID → 原版粒子贴图（textures/particle/&lt;name&gt;.png）首帧的静态映射。
 * 多帧粒子取其中一帧作静态预览。
 * 未收录粒子返回 null，由调用方改用文字图标。
 */
public final class ParticleIconLookup {

    /**
     * srcW and srcH give the region to draw, and texW and texH give the size of the whole texture
     * file. When the two pairs are equal, the whole file is one frame. The vibration entry is the
     * only one that differs: it uses an 18 by 18 region out of an 18 by 126 texture, which is the
     * top frame of a vertical strip. DRAW is the on-screen size of 8 pixels, whatever the source
     * size is.
     */
    public record Icon(ResourceLocation texture, int srcW, int srcH, int texW, int texH) {
        /** UI 中绘制尺寸。 */
        public static final int DRAW = 8;
    }

    /**
     * Keys are complete namespaced ids such as "minecraft:flame". Entries are written only by the
     * static initializer, so the map never changes after class initialization in this code.
     */
    private static final Map<String, Icon> ICONS = new HashMap<>();

    /**
     * Builds the path from a bare file stem and uses one width and height for both the source and
     * texture sizes. For example, icon("minecraft:crit", "critical_hit", 8, 8) stores
     * minecraft:textures/particle/critical_hit.png with sizes 8, 8, 8, 8. Calling it again with
     * the same particle key replaces the earlier entry.
     */
    private static void icon(String particle, String f, int w, int h) {
        ICONS.put(particle, new Icon(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/" + f + ".png"), w, h, w, h));
    }

    private ParticleIconLookup() {
    }

    /** 返回该粒子的首帧贴图引用（贴图 + 源尺寸 + 纹理尺寸），无则 null（回退文字图标）。 */
    public static Icon of(String particleId) {
        // The match is exact, so "flame" without the "minecraft:" prefix, or an id in another
        // namespace, returns null.
        return ICONS.get(particleId);
    }

    static {
        // Entries that share a stem, such as the flame pair here or the drip and generic groups
        // below, draw the same picture. Ids that are not listed fall back to text.
        icon("minecraft:flame", "flame", 8, 8);
        icon("minecraft:small_flame", "flame", 8, 8);
        icon("minecraft:crit", "critical_hit", 8, 8);
        // For animated sheets, the stem names one numbered frame file, and its own size is stored.
        // Here that is 32 by 32, which is larger than the 8-pixel draw size.
        icon("minecraft:sweep_attack", "sweep_0", 32, 32);
        icon("minecraft:heart", "heart", 8, 8);
        icon("minecraft:angry_villager", "angry", 8, 8);
        icon("minecraft:note", "note", 8, 8);
        icon("minecraft:lava", "lava", 8, 8);
        icon("minecraft:glow", "glow", 8, 8);
        icon("minecraft:electric_spark", "glow", 8, 8);
        icon("minecraft:scrape", "glow", 8, 8);
        icon("minecraft:wax_on", "glow", 8, 8);
        icon("minecraft:wax_off", "glow", 8, 8);
        icon("minecraft:sonic_boom", "sonic_boom_0", 32, 32);
        icon("minecraft:bubble", "bubble", 8, 8);
        icon("minecraft:bubble_column_up", "bubble", 8, 8);
        icon("minecraft:current_down", "bubble", 8, 8);
        icon("minecraft:splash", "splash_0", 8, 8);
        icon("minecraft:fishing", "splash_0", 8, 8);
        icon("minecraft:rain", "splash_0", 8, 8);
        icon("minecraft:enchanted_hit", "enchanted_hit", 8, 8);
        icon("minecraft:soul_fire_flame", "soul_fire_flame", 8, 8);
        icon("minecraft:nautilus", "nautilus", 8, 8);
        icon("minecraft:damage_indicator", "damage", 8, 8);
        icon("minecraft:bubble_pop", "bubble_pop_0", 16, 16);
        icon("minecraft:cherry_leaves", "cherry_0", 3, 3);
        icon("minecraft:sculk_charge", "sculk_charge_0", 16, 16);
        icon("minecraft:sculk_charge_pop", "sculk_charge_pop_0", 16, 16);
        icon("minecraft:sculk_soul", "sculk_soul_0", 16, 16);
        icon("minecraft:soul", "soul_0", 16, 16);
        icon("minecraft:campfire_cosy_smoke", "big_smoke_0", 16, 16);
        icon("minecraft:campfire_signal_smoke", "big_smoke_0", 16, 16);
        icon("minecraft:explosion", "explosion_0", 32, 32);
        icon("minecraft:flash", "flash", 32, 32);
        icon("minecraft:shriek", "shriek", 13, 13);
        icon("minecraft:enchant", "sga_a", 8, 8);
        icon("minecraft:totem_of_undying", "glitter_7", 8, 8);
        icon("minecraft:end_rod", "glitter_7", 8, 8);
        icon("minecraft:dripping_water", "drip_hang", 8, 8);
        icon("minecraft:dripping_lava", "drip_hang", 8, 8);
        icon("minecraft:dripping_honey", "drip_hang", 8, 8);
        icon("minecraft:dripping_dripstone_water", "drip_hang", 8, 8);
        icon("minecraft:dripping_dripstone_lava", "drip_hang", 8, 8);
        icon("minecraft:dripping_obsidian_tear", "drip_hang", 8, 8);
        icon("minecraft:falling_water", "drip_fall", 8, 8);
        icon("minecraft:falling_lava", "drip_fall", 8, 8);
        icon("minecraft:falling_honey", "drip_fall", 8, 8);
        icon("minecraft:falling_nectar", "drip_fall", 8, 8);
        icon("minecraft:falling_dripstone_water", "drip_fall", 8, 8);
        icon("minecraft:falling_dripstone_lava", "drip_fall", 8, 8);
        icon("minecraft:falling_obsidian_tear", "drip_fall", 8, 8);
        icon("minecraft:spore_blossom_air", "drip_fall", 8, 8);
        icon("minecraft:falling_spore_blossom", "drip_fall", 8, 8);
        icon("minecraft:landing_lava", "drip_land", 8, 8);
        icon("minecraft:landing_honey", "drip_land", 8, 8);
        icon("minecraft:landing_obsidian_tear", "drip_land", 8, 8);
        icon("minecraft:happy_villager", "glint", 8, 8);
        icon("minecraft:egg_crack", "glint", 8, 8);
        icon("minecraft:composter", "glint", 8, 8);
        // These many smoke, cloud and dust style ids all share the single generic_7 frame, while
        // the ash and spore group below uses generic_0.
        icon("minecraft:dust", "generic_7", 8, 8);
        icon("minecraft:dust_color_transition", "generic_7", 8, 8);
        icon("minecraft:smoke", "generic_7", 8, 8);
        icon("minecraft:large_smoke", "generic_7", 8, 8);
        icon("minecraft:poof", "generic_7", 8, 8);
        icon("minecraft:cloud", "generic_7", 8, 8);
        icon("minecraft:snowflake", "generic_7", 8, 8);
        icon("minecraft:spit", "generic_7", 8, 8);
        icon("minecraft:sneeze", "generic_7", 8, 8);
        icon("minecraft:squid_ink", "generic_7", 8, 8);
        icon("minecraft:glow_squid_ink", "generic_7", 8, 8);
        icon("minecraft:falling_dust", "generic_7", 8, 8);
        icon("minecraft:ash", "generic_0", 8, 8);
        icon("minecraft:white_ash", "generic_0", 8, 8);
        icon("minecraft:warped_spore", "generic_0", 8, 8);
        icon("minecraft:crimson_spore", "generic_0", 8, 8);
        icon("minecraft:mycelium", "generic_0", 8, 8);
        icon("minecraft:underwater", "generic_0", 8, 8);
        icon("minecraft:dolphin", "generic_0", 8, 8);
        icon("minecraft:portal", "generic_0", 8, 8);
        icon("minecraft:reverse_portal", "generic_0", 8, 8);
        icon("minecraft:dragon_breath", "generic_5", 8, 8);
        icon("minecraft:effect", "effect_7", 8, 8);
        icon("minecraft:entity_effect", "effect_7", 8, 8);
        icon("minecraft:ambient_entity_effect", "effect_7", 8, 8);
        icon("minecraft:witch", "spell_7", 8, 8);
        icon("minecraft:instant_effect", "spell_7", 8, 8);
        // This is the last entry added through the helper; the vibration entry after it is put in
        // directly because its region and texture sizes differ.
        icon("minecraft:firework", "spark_7", 8, 8);
        // vibration 贴图是 18×126 的竖条，只取顶部 18×18 一帧。
        ICONS.put("minecraft:vibration", new Icon(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/particle/vibration.png"), 18, 18, 18, 126));
    }
}

package bin.cnpcplus.melee;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public final class MeleeBuffUtil {
    private MeleeBuffUtil() {
    }

    /** The buff id of the NPC mod's numbered melee/ranged effect (1 fire .. 8 wither); null for none. */
    public static String nameOfNumeric(int type) {
        return switch (type) {
            case 1 -> "symebex:fire";
            case 2 -> "minecraft:poison";
            case 3 -> "minecraft:hunger";
            case 4 -> "minecraft:weakness";
            case 5 -> "minecraft:slowness";
            case 6 -> "minecraft:nausea";
            case 7 -> "minecraft:blindness";
            case 8 -> "minecraft:wither";
            default -> null;
        };
    }

    /** The registered effect with that id, or null for an unknown or malformed one. */
    public static Holder<MobEffect> holderOf(String effectId) {
        ResourceLocation key = effectId == null ? null : ResourceLocation.tryParse(effectId);
        return key == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(key).orElse(null);
    }
}

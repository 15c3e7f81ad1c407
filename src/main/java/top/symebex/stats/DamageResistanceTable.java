/*
 * Keeps a percentage resistance for each vanilla damage type alongside the melee, arrow and
 * explosion multipliers on a Resistances object, and keeps the two forms in step. A percentage p
 * corresponds to the multiplier 1 + p/100, so 25 becomes 1.25. values() pulls direct edits of the
 * native fields into the matching group of types. set, setAll and read push uniform groups back
 * into those fields, and read and write carry both forms through NBT.
 */
package top.symebex.stats;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

import noppes.npcs.NpcDamageSource;
import noppes.npcs.Resistances;

/** Native damage resistances plus a per-type vanilla DamageSource table beside them. */
public final class DamageResistanceTable {
    /**
     * Bound in percent for every stored value; as a multiplier it spans -9 to 11, the range
     * readMultiplier clamps to.
     */
    public static final float LIMIT = 1_000.0F;
    /**
     * Position in this array is the index used by every per-type array; only paths are listed, and
     * index(String) requires the minecraft namespace.
     */
    public static final String[] TYPES = {
        "in_fire", "lightning_bolt", "on_fire", "lava", "hot_floor", "in_wall", "cramming", "drown", "starve", "cactus", "fall",
        "fly_into_wall", "out_of_world", "generic", "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush", "freeze",
        "stalagmite", "falling_block", "falling_anvil", "falling_stalactite", "sting", "mob_attack", "mob_attack_no_aggro",
        "player_attack", "arrow", "trident", "mob_projectile", "fireworks", "fireball", "unattributed_fireball", "wither_skull",
        "thrown", "indirect_magic", "thorns", "explosion", "player_explosion", "sonic_boom", "bad_respawn_point",
        "outside_border", "generic_kill", "wind_charge", "campfire", "spit"
    };

    /**
     * Cached state for one Resistances: percentages parallels TYPES, and nativeValues holds the
     * melee, arrow and explosion multipliers last synced. They start as NaN, and NaN never equals
     * anything, so the first values() call always copies them in.
     */
    private static final class Entry {
        final float[] percentages = new float[TYPES.length];
        final float[] nativeValues = {Float.NaN, Float.NaN, Float.NaN};
    }

    /**
     * Weak keys let an entry vanish once its Resistances is no longer referenced elsewhere.
     */
    private static final Map<Resistances, Entry> VALUES = new WeakHashMap<>();

    private DamageResistanceTable() {
    }

    public static int index(String id) {
        // tryParse gives null for malformed ids, and a bare path such as arrow parses into the
        // minecraft namespace.
        ResourceLocation key = id == null ? null : ResourceLocation.tryParse(id);
        if (key != null && key.getNamespace().equals("minecraft")) {
            for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(key.getPath())) return i;
            // A minecraft id outside TYPES throws here; a null, malformed or foreign-namespace id
            // throws below, so this method never returns -1.
            throw new IllegalArgumentException("Unknown vanilla damage type: " + id);
        }
        throw new IllegalArgumentException("Not a vanilla damage type: " + id);
    }

    public static float validate(float percent) {
        // Rejects NaN and infinities as well as magnitudes past LIMIT; exactly 1000 and -1000
        // pass.
        if (!Float.isFinite(percent) || Math.abs(percent) > LIMIT) {
            throw new IllegalArgumentException("Resistance must be -1000..1000 percent");
        }
        return percent;
    }

    public static synchronized float[] values(Resistances resistance) {
        Entry entry = VALUES.computeIfAbsent(resistance, ignored -> new Entry());
        for (int group = 0; group < 3; group++) {
            float value = nativeValue(resistance, group);
            // A native field that differs from the cached copy was changed outside this class, so
            // every type in that group is overwritten. For example, melee 0.5 sets mob_attack,
            // mob_attack_no_aggro and player_attack to -50, and per-type edits in that group are
            // lost.
            if (value != entry.nativeValues[group]) {
                for (int i = 0; i < TYPES.length; i++) {
                    if (group(TYPES[i]) == group) entry.percentages[i] = (value - 1.0F) * 100.0F;
                }
                entry.nativeValues[group] = value;
            }
        }
        // Returns the live cached array, not a copy; set and setAll write into it directly.
        return entry.percentages;
    }

    public static float get(Resistances resistance, String type) {
        return values(resistance)[index(type)];
    }

    public static void set(Resistances resistance, String type, float percent) {
        // Both the index lookup and validation run before anything is written, so a bad type or
        // percent leaves the table unchanged.
        int index = index(type);
        percent = validate(percent);
        values(resistance)[index] = percent;
        updateNative(resistance);
    }

    public static void setAll(Resistances resistance, float[] percentages) {
        if (percentages == null || percentages.length != TYPES.length) {
            throw new IllegalArgumentException("Expected " + TYPES.length + " vanilla resistance values");
        }
        // Every value is checked before the copy, so one bad entry rejects the whole array with no
        // partial write.
        for (float value : percentages) validate(value);
        System.arraycopy(percentages, 0, values(resistance), 0, percentages.length);
        updateNative(resistance);
    }

    /**
     * Maps a type to the native field it shares: 0 melee, 1 arrow, 2 explosion, and -1 for types
     * with no native counterpart.
     */
    private static int group(String type) {
        return switch (type) {
            case "mob_attack", "mob_attack_no_aggro", "player_attack" -> 0;
            case "arrow", "trident", "mob_projectile", "fireball", "unattributed_fireball", "wither_skull", "thrown", "wind_charge", "spit" -> 1;
            case "explosion", "player_explosion" -> 2;
            default -> -1;
        };
    }

    /**
     * Any group other than 0, 1 or 2 reads knockback; values() only asks for 0 to 2.
     */
    public static float nativeValue(Resistances resistance, int group) {
        return group == 0 ? resistance.melee : group == 1 ? resistance.arrow : group == 2 ? resistance.explosion : resistance.knockback;
    }

    public static void setGroup(Resistances resistance, int group, float percent) {
        percent = validate(percent);
        // Runs first so the entry exists and is synced, because setNative looks the entry up with
        // get.
        float[] values = values(resistance);
        // setNative also updates the cached multiplier, so the next values() call sees no outside
        // change and keeps these percentages; 30 percent gives 1.3.
        setNative(resistance, group, 1.0F + percent / 100.0F);
        for (int i = 0; i < TYPES.length; i++) if (group(TYPES[i]) == group) values[i] = percent;
    }

    /**
     * Precondition: group is 0 to 2 and values() has already created the entry.
     */
    private static synchronized void setNative(Resistances resistance, int group, float value) {
        if (group == 0) resistance.melee = value;
        else if (group == 1) resistance.arrow = value;
        else if (group == 2) resistance.explosion = value;
        VALUES.get(resistance).nativeValues[group] = value;
    }

    /**
     * Compares each type in the group with the group's representative type; any difference means
     * no single native multiplier can stand for the group.
     */
    public static boolean mixed(Resistances resistance, int group) {
        float[] values = values(resistance);
        float first = values[index(group == 0 ? "mob_attack" : group == 1 ? "arrow" : "explosion")];
        for (int i = 0; i < TYPES.length; i++) if (group(TYPES[i]) == group && values[i] != first) return true;
        return false;
    }

    private static void updateNative(Resistances resistance) {
        for (int group = 0; group < 3; group++) {
            // A mixed group keeps its current native field, so editing one type does not shift the
            // others.
            if (mixed(resistance, group)) continue;
            String type = group == 0 ? "mob_attack" : group == 1 ? "arrow" : "explosion";
            // For example, if every explosion type is -40, explosion becomes 0.6.
            setNative(resistance, group, 1.0F + get(resistance, type) / 100.0F);
        }
    }

    public static int index(DamageSource source) {
        // NPC damage counts as mob_attack whatever its registered type.
        if (source.is(NpcDamageSource.NPC)) return index("mob_attack");
        Optional<ResourceKey<DamageType>> key = source.typeHolder().unwrapKey();
        // Unknown or non-vanilla sources return -1 instead of throwing, so callers must check for
        // it.
        if (key.isEmpty() || !key.get().location().getNamespace().equals("minecraft")) return -1;
        String type = key.get().location().getPath();
        for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(type)) return i;
        return -1;
    }

    public static void read(Resistances resistance, CompoundTag tag) {
        resistance.melee = readMultiplier(tag, "Melee");
        resistance.arrow = readMultiplier(tag, "Arrow");
        resistance.explosion = readMultiplier(tag, "Explosion");
        resistance.knockback = readMultiplier(tag, "Knockback");
        // The values() call syncs the entry from the fields just read, and the loop then
        // overwrites every slot.
        float[] result = values(resistance);
        CompoundTag array = tag.getCompound("SymeBexDamageTypes");
        // Two legacy key spellings are accepted for generic and magic, and the ...Damage one wins;
        // with neither key, 1.0 means no change.
        float generic = tag.contains("SymeBexGenericDamage") ? tag.getFloat("SymeBexGenericDamage")
            : tag.contains("SymeBexGeneric") ? tag.getFloat("SymeBexGeneric") : 1.0F;
        float magic = tag.contains("SymeBexMagicDamage") ? tag.getFloat("SymeBexMagicDamage")
            : tag.contains("SymeBexMagic") ? tag.getFloat("SymeBexMagic") : 1.0F;
        for (int i = 0; i < TYPES.length; i++) {
            String type = TYPES[i];
            float legacy = switch (type) {
                case "mob_attack", "mob_attack_no_aggro", "player_attack" -> resistance.melee;
                case "arrow", "trident", "mob_projectile", "fireball", "unattributed_fireball", "wither_skull", "thrown", "wind_charge", "spit" -> resistance.arrow;
                case "explosion", "player_explosion" -> resistance.explosion;
                case "cactus", "cramming", "falling_anvil", "generic" -> generic;
                case "lightning_bolt", "magic", "thorns", "sonic_boom", "outside_border", "generic_kill", "indirect_magic" -> magic;
                default -> 1.0F;
            };
            // When the per-type compound exists, a type missing from it reads as 0. Otherwise the
            // legacy multiplier is converted, so Melee 0.75 gives -25 for each melee type.
            float value = tag.contains("SymeBexDamageTypes") ? array.getFloat(type) : (legacy - 1.0F) * 100.0F;
            // Out-of-range values are clamped to LIMIT and non-finite ones become 0, so loading
            // bad data does not throw the way validate does.
            result[i] = Float.isFinite(value) ? Math.max(-LIMIT, Math.min(LIMIT, value)) : 0.0F;
        }
        // Pushes uniform groups back into the native fields, replacing the multipliers read above.
        updateNative(resistance);
    }

    private static float readMultiplier(CompoundTag tag, String key) {
        float value = tag.contains(key) ? tag.getFloat(key) : 1.0F;
        // Non-finite values fall back to 1.0, meaning no change.
        return Float.isFinite(value) ? Math.max(-9.0F, Math.min(11.0F, value)) : 1.0F;
    }

    public static void write(Resistances resistance, CompoundTag tag) {
        CompoundTag array = new CompoundTag();
        // values() runs first, so outside edits of the native fields are reflected in the per-type
        // compound.
        float[] values = values(resistance);
        for (int i = 0; i < TYPES.length; i++) array.putFloat(TYPES[i], values[i]);
        tag.putFloat("Melee", resistance.melee);
        tag.putFloat("Arrow", resistance.arrow);
        tag.putFloat("Explosion", resistance.explosion);
        tag.put("SymeBexDamageTypes", array);
        // The legacy generic and magic keys are dropped so a later read takes values only from the
        // per-type compound.
        tag.remove("SymeBexGeneric");
        tag.remove("SymeBexMagic");
        tag.remove("SymeBexGenericDamage");
        tag.remove("SymeBexMagicDamage");
    }
}

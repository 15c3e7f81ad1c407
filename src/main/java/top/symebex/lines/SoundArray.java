/*
 * Holds an ordered list of sound ids and a random-pitch flag. first and choose both work on a
 * filtered, normalised copy of the list, taking the first entry or a random one, and return an
 * empty string when nothing is playable. save and read keep the raw entries, and single replaces
 * the list with one sound.
 */
package top.symebex.lines;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;

public final class SoundArray {
    public final List<String> sounds = new ArrayList<>();
    public boolean randomPitch;

    public String first() {
        return playable().stream().findFirst().orElse("");
    }

    public String choose() {
        List<String> playable = playable();
        return playable.isEmpty() ? "" : playable.get(ThreadLocalRandom.current().nextInt(playable.size()));
    }

    private List<String> playable() {
        List<String> playable = new ArrayList<>();
        for (String sound : this.sounds) {
            if (sound == null || sound.isBlank()) continue;
            // Lowercases and removes characters not allowed in resource ids, so
            // "Minecraft:Entity.Cat Ambient" becomes "minecraft:entity.catambient".
            String cleaned = sound.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.\\-/:]", "");
            if (cleaned.isEmpty()) continue;
            ResourceLocation id = ResourceLocation.tryParse(cleaned);
            // Ids that fail to parse or have an empty path are skipped; the normalised form is
            // returned, so "foo" becomes "minecraft:foo".
            if (id != null && !id.getPath().isEmpty()) playable.add(id.toString());
        }
        return playable;
    }

    public float pitch() {
        // The difference of two floats in [0, 1) lies in (-1, 1), so the pitch falls in (0.8, 1.2)
        // and clusters around 1.0.
        return this.randomPitch
                ? 1.0F + (ThreadLocalRandom.current().nextFloat() - ThreadLocalRandom.current().nextFloat()) * .2F
                : 1F;
    }

    public ListTag save() {
        ListTag out = new ListTag();
        // Raw entries are saved unfiltered, with null written as an empty string.
        this.sounds.forEach(s -> out.add(StringTag.valueOf(s == null ? "" : s)));
        return out;
    }

    public void read(ListTag list) {
        this.sounds.clear();
        for (int i = 0; i < list.size(); i++) this.sounds.add(list.getString(i));
    }

    public void single(String sound) {
        this.sounds.clear();
        // Null or empty input leaves the list empty.
        if (sound != null && !sound.isEmpty()) this.sounds.add(sound);
    }

    public SoundArray copy() {
        SoundArray copy = new SoundArray();
        copy.sounds.addAll(this.sounds);
        copy.randomPitch = this.randomPitch;
        return copy;
    }
}

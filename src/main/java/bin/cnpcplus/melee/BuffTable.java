package bin.cnpcplus.melee;

import java.util.Map;

/** An editable table of effect buffs: effect id to {amplifier, seconds}. */
public interface BuffTable {
    Map<String, int[]> get();

    void put(String effectId, int amplifier, int seconds);

    void remove(String effectId);

    void clear();
}

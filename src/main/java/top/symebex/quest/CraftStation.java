/*
 * Lists the stations a craft objective can name, each pairing a short key stored in quest data and
 * compared during recipe matching with a translation key for display; QuestCraft treats a key
 * byKey cannot resolve as an unset slot.
 */
package top.symebex.quest;

import java.util.Arrays;

public enum CraftStation {
    WORKBENCH("workbench", "symebex.quest.source.workbench"),
    CARPENTRY("carpentry", "symebex.quest.source.carpentry"),
    ANVIL("anvil", "symebex.quest.source.anvil"),
    SMITHING("smithing", "symebex.quest.source.smithing"),
    FURNACE("furnace", "symebex.quest.source.furnace"),
    BLAST_FURNACE("blast_furnace", "symebex.quest.source.blast_furnace"),
    SMOKER("smoker", "symebex.quest.source.smoker"),
    GRINDSTONE("grindstone", "symebex.quest.source.grindstone"),
    BREWING("brewing", "symebex.quest.source.brewing"),
    CAMPFIRE("campfire", "symebex.quest.source.campfire"),
    DROP("drop", "symebex.quest.source.drop");

    public final String key;
    public final String translationKey;

    CraftStation(String key, String translationKey) {
        this.key = key;
        this.translationKey = translationKey;
    }

    /**
     * Linear scan over every constant; an unknown or null key gives null rather than an exception,
     * since no constant's key equals null.
     */
    public static CraftStation byKey(String key) {
        return Arrays.stream(values()).filter(value -> value.key.equals(key)).findFirst().orElse(null);
    }
}

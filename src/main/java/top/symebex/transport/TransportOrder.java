/*
 * Builds a comparator that sorts entries by where their meta Id stands in the panel's EntryOrder
 * array, then by name ignoring case.
 */
package top.symebex.transport;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

/** The order of a category's entries: the panel's EntryOrder (location ids) first, the rest by name. */
public final class TransportOrder {
    private TransportOrder() {
    }

    public static <T> Comparator<T> comparator(CompoundTag panel, Function<T, CompoundTag> meta, Function<T, String> name) {
        int[] order = panel == null ? new int[0] : panel.getIntArray("EntryOrder");
        Map<Integer, Integer> rank = new HashMap<>();
        for (int i = 0; i < order.length; i++) {
            // putIfAbsent keeps the first position of an id listed twice: for the order [7, 3, 7],
            // id 7 ranks 0.
            rank.putIfAbsent(order[i], i);
        }
        Comparator<T> byOrder = Comparator.comparingInt(entry -> {
            CompoundTag m = meta.apply(entry);
            // No meta, no Id, or an id missing from EntryOrder ranks Integer.MAX_VALUE, so such
            // entries come after all ordered ones and sort among themselves by name.
            return m == null || !m.contains("Id") ? Integer.MAX_VALUE : rank.getOrDefault(m.getInt("Id"), Integer.MAX_VALUE);
        });
        return byOrder.thenComparing(name, String.CASE_INSENSITIVE_ORDER);
    }
}

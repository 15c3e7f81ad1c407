/*
 * Holds the client's copy of the anvil recipe list in one static field. set swaps in a new copy,
 * get returns that live list, and byId searches it in order.
 */
package top.symebex.anvil.client;

import java.util.ArrayList;
import java.util.List;

import top.symebex.anvil.AnvilRecipeData;

/** Client-only cache of the server's anvil recipe list. */
public final class AnvilClientData {

    private static List<AnvilRecipeData> list = new ArrayList<>();

    private AnvilClientData() {}

    public static void set(List<AnvilRecipeData> data) {
        list = new ArrayList<>(data);
    }

    public static List<AnvilRecipeData> get() {
        return list;
    }

    public static AnvilRecipeData byId(int id) {
        for (AnvilRecipeData d : list) {
            if (d.id == id) {
                return d;
            }
        }
        // Returns null when no entry has the id; nameText then shows an empty name.
        return null;
    }
}

package bin.cnpcplus.smelting;

import java.util.ArrayList;
import java.util.List;

/** Client-only cache of the server's smelting recipe list. */
public final class SmeltingClientData {

    private static List<SmeltingRecipeData> list = new ArrayList<>();

    private SmeltingClientData() {}

    public static void set(List<SmeltingRecipeData> data, int selectedId) {
        list = new ArrayList<>(data);
    }

    public static List<SmeltingRecipeData> get() {
        return list;
    }
}

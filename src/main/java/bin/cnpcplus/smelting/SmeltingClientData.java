package bin.cnpcplus.smelting;

import java.util.List;

/** Client-side copy of the server's smelting recipes, as the last sync brought them. */
public final class SmeltingClientData {
    private static List<SmeltingRecipeData> list = List.of();
    private static int selectedId = -1;

    private SmeltingClientData() {}

    /** selectedId names the recipe the sync reports as just saved, -1 for none. */
    public static void set(List<SmeltingRecipeData> data, int selectedId) {
        list = List.copyOf(data);
        SmeltingClientData.selectedId = selectedId;
    }

    public static List<SmeltingRecipeData> get() {
        return list;
    }

    public static int selectedId() {
        return selectedId;
    }
}

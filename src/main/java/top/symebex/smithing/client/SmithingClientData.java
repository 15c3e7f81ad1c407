/*
 * Holds the client's copy of the smithing recipe list. set replaces it with a new list, get
 * returns that live list, and byId scans it.
 */
package top.symebex.smithing.client;

import java.util.ArrayList;
import java.util.List;

import top.symebex.smithing.SmithingRecipeData;

/** 客户端：缓存服务端下发的所有锻造配方数据（供 GUI 渲染使用） */
public final class SmithingClientData {

    private static List<SmithingRecipeData> list = new ArrayList<>();

    private SmithingClientData() { }

    public static void set(List<SmithingRecipeData> data) {
        list = new ArrayList<>(data);
    }

    public static List<SmithingRecipeData> get() {
        return list;
    }

    public static SmithingRecipeData byId(int id) {
        // Linear search that returns the first match, or null when no entry has the id.
        for (SmithingRecipeData d : list) if (d.id == id) return d;
        return null;
    }
}

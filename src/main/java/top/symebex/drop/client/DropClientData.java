/*
 * Keeps the client's copy of the drop-recipe list in one static field. set swaps in a fresh list,
 * get hands out copies, and byId scans the list in order, returning null when no id matches.
 */
package top.symebex.drop.client;

import java.util.ArrayList;
import java.util.List;

import top.symebex.drop.DropRecipeData;

/**
 * 客户端投掷配方缓存。
 */
public final class DropClientData {
	private static List<DropRecipeData> list = new ArrayList<>();

	private DropClientData() {
	}

	public static void set(List<DropRecipeData> data) {
		list = data == null ? new ArrayList<>() : new ArrayList<>(data);
	}

	public static List<DropRecipeData> get() {
		return new ArrayList<>(list);
	}

	public static DropRecipeData byId(int id) {
		for (DropRecipeData d : list) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}
}

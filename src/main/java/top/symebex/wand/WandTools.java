/*
 * Static helpers for wand-style items: which held stacks show hitboxes or paths, a range check on
 * squared distance, pinyin-aware label search used to filter and keep list selections, and an
 * overlap test between a two-corner box and a rectangle.
 */
package top.symebex.wand;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.CustomItems;

import top.symebex.transport.client.Pinyin;

public final class WandTools {
    /**
     * Squared so callers can compare squared distances directly; 30 blocks gives 900.
     */
    public static final double RANGE_SQUARED = 30 * 30;
    private WandTools() {}

    public static boolean showsHitboxes(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Item item = stack.getItem();
        return item == CustomItems.wand || item == CustomItems.cloner || item == CustomItems.scripter;
    }

    /**
     * Negative input is rejected and exactly 900 (30 blocks) still counts as in range.
     */
    public static boolean inRange(double distanceSquared) {
        return distanceSquared >= 0 && distanceSquared <= RANGE_SQUARED;
    }

    public static boolean showsPaths(ItemStack stack) {
        // Parsed as hitbox item OR (non-empty AND registry key is customnpcs:npcmovingpath), so
        // the moving-path item shows paths but not hitboxes.
        return showsHitboxes(stack) || !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem())
                .equals(ResourceLocation.parse("customnpcs:npcmovingpath"));
    }

    /**
     * Both strings go through the same normalization; a match is either a plain substring of the
     * label or a fuzzy match against the label's pinyin form.
     */
    public static boolean matches(String query, String label) {
        String q = Pinyin.normalizeQuery(query);
        String text = Pinyin.normalizeQuery(label);
        return text.contains(q) || Pinyin.fuzzy(q, Pinyin.normalizeQuery(Pinyin.of(label)));
    }

    /**
     * Keeps every label whose id is in ids and that passes the search, so labels sharing one id
     * all come back; order follows the map's iteration.
     */
    public static List<String> visibleSelection(Map<String, Integer> data, Collection<Integer> ids, String query) {
        return data.entrySet().stream()
                .filter(e -> ids.contains(e.getValue()) && matches(query, e.getKey()))
                .map(Map.Entry::getKey)
                .toList();
    }

    public static boolean intersects(double x0, double y0, double x1, double y1,
                                     double left, double top, double right, double bottom) {
        // Min/max make corner order irrelevant; left and top edges are inclusive, right and bottom
        // exclusive, e.g. x0=10, x1=5 against left=0, right=5 gives min 5 < 5 false, so no
        // overlap.
        return Math.min(x0, x1) < right && Math.max(x0, x1) >= left
                && Math.min(y0, y1) < bottom && Math.max(y0, y1) >= top;
    }
}

/*
 * Greedily assigns candidate item entities to a recipe's input slots and, if every non-empty slot
 * can be filled, bundles the per-entity consumption with a copy of the result. plan walks slots in
 * array order and candidates in list order. It keeps one identity-keyed tally, so a single entity
 * can feed several slots but never beyond its own stack count.
 */
package top.symebex.drop;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 本次合成方案：配方 + 每个被选中的掉落物实体需要消耗的数量。
 */
public final class CraftPlan {

    /** 命中的配方。 */
    public final DropRecipeData recipe;

    /** 每个被选中的掉落物实体消耗的数量（同一实体在多个槽可累加，但仍受数量上限约束，见 {@link #plan}）。 */
    public final Map<ItemEntity, Integer> deduct;

    /** 产物（配方结果的副本）。 */
    public final ItemStack output;

    /** 合成方案：配方 + 每个被选中的掉落物实体的消耗量 + 产物。 */
    public CraftPlan(DropRecipeData recipe, Map<ItemEntity, Integer> deduct, ItemStack output) {
        this.recipe = recipe;
        this.deduct = deduct;
        this.output = output;
    }

    /** 使用引用相等的 Map（IdentityHashMap），按实体本身区分。 */
    public static Map<ItemEntity, Integer> newDeductMap() {
        // Keys are compared with ==, so each entity instance gets its own tally even when two
        // entities hold identical stacks.
        return new IdentityHashMap<>();
    }

    /**
     * 尝试为一条配方在候选掉落物中规划消耗。
     *
     * @param candidates 位置圈内可用的掉落物实体（调用方需事先过滤：玩家掉落 + 非空）
     * @param r          待判定的配方
     * @return 能完整满足则返回方案；撑不满任一槽返回 null。
     */
    public static CraftPlan plan(List<ItemEntity> candidates, DropRecipeData r) {
        Map<ItemEntity, Integer> deduct = newDeductMap();

        // 对 4 个输入槽逐个分配；注意不同槽可能共享同一实体（如同一物品 2 个槽），累加 deduct
        for (ItemStack need : r.inputs) {
            // Empty slots impose no requirement; a recipe with two filled slots needs only those
            // two.
            if (need.isEmpty()) continue;
            int left = need.getCount();
            for (ItemEntity e : candidates) {
                if (left <= 0) break;
                ItemStack have = e.getItem();
                if (have.isEmpty() || !matches(have, need, r.nameOnly)) continue;
                int already = deduct.getOrDefault(e, 0);
                // Example: an entity holding 3 that already gave 2 to an earlier slot has avail 1
                // here.
                int avail = have.getCount() - already;          // 该实体尚可再扣的量
                if (avail <= 0) continue;
                // Trace: the slot needs 5; the first match has 3, so take 3 and left becomes 2;
                // the next match has 4, so take 2 and left becomes 0.
                int take = Math.min(left, avail);
                deduct.put(e, already + take);
                left -= take;
            }
            // One unfilled slot rejects the whole recipe; the partial tally is local and simply
            // dropped.
            if (left > 0) return null;                          // 这个槽满不足
        }

        // Reached with an empty map only when all four inputs are empty.
        if (deduct.isEmpty()) return null;                      // 输入全空时不成立
        return new CraftPlan(r, deduct, r.result.copy());
    }

    private static boolean matches(ItemStack have, ItemStack need, boolean nameOnly) {
        if (nameOnly) {
            // Stack counts are not compared here; quantity is handled by the tally in plan.
            return have.getItem() == need.getItem()
                    && have.getHoverName().getString().equals(need.getHoverName().getString());
        }
        return ItemStack.isSameItemSameComponents(have, need);
    }
}

package top.symebex.anvil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import top.symebex.anvil.client.AnvilClientData;
import top.symebex.craftingview.RecipeAvailability;

/**
 * 使用 NeoForge 原生 {@link AnvilUpdateEvent} 拦截铁砧点击: 命中配方时直接设置
 * 输出结果/经验消耗, 不走原版的修复/命名逻辑.
 *
 * <p>客户端读取 {@link AnvilClientData}, 服务端读取 {@link AnvilRecipeRegistry}.</p>
 */
public final class AnvilCraftHandler {

    /** 经验消耗下限. */
    public static final int EXP_MIN = -(Short.MAX_VALUE);
    /** 经验消耗上限. */
    public static final int EXP_MAX = Short.MAX_VALUE;

    private AnvilCraftHandler() {}

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        Player player = event.getPlayer();
        AnvilRecipeData d = find(player, event.getLeft(), event.getRight());
        if (d == null) return;
        // A matching recipe the player may not use cancels the event and stops here, so later
        // recipes are never tried.
        if (!RecipeAvailability.allows(d.availability, player)) {
            event.setCanceled(true);
            return;
        }
        // Copy so that taking the output never changes the stored template.
        event.setOutput(d.result.copy());
        // Clamp to ±Short.MAX_VALUE, e.g. 40000 becomes 32767.
        event.setCost(Math.max(EXP_MIN, Math.min(EXP_MAX, d.expCost)));
        // One item is taken from the right slot per craft.
        event.setMaterialCost(1);
    }

    /**
     * The first recipe, in list order, whose inputs match left and right, whatever its
     * availability; null when none does.
     */
    public static AnvilRecipeData find(Player player, ItemStack left, ItemStack right) {
        // With no player there is nothing to check availability against, so the vanilla result
        // stands.
        if (player == null) return null;

        // Both slots must hold items. A single item with only a rename falls through to vanilla
        // handling.
        if (left.isEmpty() || right.isEmpty()) return null;

        // 客户端读 AnvilClientData, 服务端读 Registry
        java.util.List<AnvilRecipeData> all;
        if (player.level().isClientSide()) {
            all = AnvilClientData.get();
        } else {
            all = AnvilRecipeRegistry.list(player.level().registryAccess());
        }

        // The first recipe in list order that matches wins. The server list follows registry
        // insertion order.
        for (AnvilRecipeData d : all) {
            if (d.result.isEmpty() || d.inputA.isEmpty() || d.inputB.isEmpty()) continue;

            boolean normal = matchesSlot(d.inputA, left, d.nameOnly) && matchesSlot(d.inputB, right, d.nameOnly);
            // Shapeless recipes also accept the two inputs swapped between left and right.
            boolean shapeless = d.shapeless && matchesSlot(d.inputA, right, d.nameOnly) && matchesSlot(d.inputB, left, d.nameOnly);
            if (normal || shapeless) return d;
        }
        return null;
    }

    /**
     * 判断输入槽 slot 是否匹配 recipe 模板槽. 若 nameOnly=true, 只比对物品种类与显示名;
     * 若 false, 用 NeoForge 的 components 匹配 (完全一致).
     */
    public static boolean matchesSlot(ItemStack recipe, ItemStack stack, boolean nameOnly) {
        if (nameOnly) {
            // 物品种类相同且显示名一致 → 视为"指定物品"
            return stack.is(recipe.getItem())
                && stack.getHoverName().getString().equals(recipe.getHoverName().getString());
        } else {
            return ItemStack.isSameItemSameComponents(recipe, stack);
        }
    }
}

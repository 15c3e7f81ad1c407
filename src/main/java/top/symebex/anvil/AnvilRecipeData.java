package top.symebex.anvil;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;

/**
 * 单条铁砧配方: 两个输入槽的模板 + 输出槽物品 + 经验消耗 + 名字/命名规则.
 * <ul>
 *   <li>{@link #inputA} 必须非空</li>
 *   <li>{@link #inputB} 必须非空</li>
 *   <li>{@link #result} 必须非空</li>
 *   <li>{@link #expCost} 铁砧经验消耗, 可为负数</li>
 *   <li>{@link #nameOnly}: true 时, 只要输入物品种类与显示名匹配即接受, 不看其他组件.
 *       关闭时, 输入必须是精确的模板 ItemStack.</li>
 *   <li>{@link #shapeless}: false 时, inputA 必须放左槽, inputB 必须放右槽;
 *       true 时, 左右互换也可以.</li>
 * </ul>
 */
public class AnvilRecipeData {

    /** 配方启用限制. */
    public Availability availability = new Availability();

    /**
     * -1 means no id has been assigned yet. The registry skips negative ids on read, and update
     * rejects them.
     */
    public int id = -1;      // 服务器分配
    public String name = ""; // 配方显示名

    public ItemStack inputA = ItemStack.EMPTY;
    public ItemStack inputB = ItemStack.EMPTY;
    public ItemStack result = ItemStack.EMPTY;

    /**
     * The same default of 1 applies when "ExpCost" is absent on load.
     */
    public int expCost = 1;          // 默认 1 级
    public boolean nameOnly = false; // 默认精确匹配
    public boolean shapeless = false; // 默认 A-left / B-right 严格

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag t = new CompoundTag();
        t.putInt("Id", id);
        t.putString("Name", name == null ? "" : name);
        t.putInt("ExpCost", expCost);
        t.putBoolean("NameOnly", nameOnly);
        // Must match the key read in load; a missing key loads as false.
        t.putBoolean("SymeBexShapeless", shapeless);
        // Availability 总是序列化, 即使默认值也保存完整结构
        t.put("Availability", availability.save(registries, new CompoundTag()));
        // saveOptional also writes empty stacks. On load an unparsable tag falls back to EMPTY
        // through orElse.
        t.put("InputA", inputA.saveOptional(registries));
        t.put("InputB", inputB.saveOptional(registries));
        t.put("Result", result.saveOptional(registries));
        return t;
    }

    public static AnvilRecipeData load(HolderLookup.Provider registries, CompoundTag t) {
        AnvilRecipeData d = new AnvilRecipeData();
        d.id = t.getInt("Id");
        d.name = t.getString("Name");
        // Names are cut to 64 chars, so a 70-char name keeps its first 64.
        if (d.name.length() > 64) d.name = d.name.substring(0, 64); // 约束 64 字以内
        d.expCost = t.contains("ExpCost") ? t.getInt("ExpCost") : 1;
        // This is the same ±Short.MAX_VALUE range that AnvilCraftHandler clamps the cost to.
        if (d.expCost < -Short.MAX_VALUE) d.expCost = -Short.MAX_VALUE; // 铁砧费用上下限
        if (d.expCost > Short.MAX_VALUE)  d.expCost = Short.MAX_VALUE;
        d.nameOnly = t.getBoolean("NameOnly");
        d.shapeless = t.getBoolean("SymeBexShapeless"); // 缺失 key → 默认 false
        // 无 "Availability" 键时保留默认值
        if (t.contains("Availability")) {
            d.availability.load(registries, t.getCompound("Availability"));
        }
        // 各槽物品数量限制在 64 以内
        d.inputA = boundedStack(ItemStack.parse(registries, t.getCompound("InputA")).orElse(ItemStack.EMPTY));
        d.inputB = boundedStack(ItemStack.parse(registries, t.getCompound("InputB")).orElse(ItemStack.EMPTY));
        d.result = boundedStack(ItemStack.parse(registries, t.getCompound("Result")).orElse(ItemStack.EMPTY));
        return d;
    }

    public AnvilRecipeData copy() {
        AnvilRecipeData c = new AnvilRecipeData();
        c.id = id;
        c.name = name;
        // Stacks are copied so the copy never shares ItemStack instances with the source.
        c.inputA = inputA.copy();
        c.inputB = inputB.copy();
        c.result = result.copy();
        c.expCost = expCost;
        c.nameOnly = nameOnly;
        c.shapeless = shapeless;
        // Availability goes through RecipeAvailability.copy instead of sharing the reference.
        c.availability = RecipeAvailability.copy(availability);
        return c;
    }

    /**
     * Null or empty becomes EMPTY. Otherwise the count is capped in place, e.g. 100 becomes 64.
     */
    private static ItemStack boundedStack(ItemStack s) {
        if (s == null || s.isEmpty()) return ItemStack.EMPTY;
        s.setCount(Math.min(s.getCount(), 64));
        return s;
    }
}

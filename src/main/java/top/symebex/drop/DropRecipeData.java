/*
 * Holds one drop recipe and converts it to and from NBT in two forms. The metadata form omits
 * items. The full form adds Input0 to Input3 and Result on top of it, and fromNBT reuses
 * fromMetadataNBT before parsing them. copy duplicates every mutable part, so edits to a copy
 * leave the original untouched. The crafting code reads inputs, result, nameOnly, availability,
 * binding, sound and effects directly from these public fields.
 */
package top.symebex.drop;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.controllers.data.Availability;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.drop.fx.DropFxCaps;
import top.symebex.drop.fx.DropFxConfig;

/**
 * 单条掉落合成配方的全量数据：4 输入槽 + 1 产物 + 名称匹配模式 + 可用性 + 音效 + 维度/位置绑定 + 多条特性。
 *
 * <p>NBT 序列化分两级：
 * <ul>
 *   <li>{@link #toMetadataNBT}：元数据（含音效/维度/可用性/特性），不含物品。</li>
 *   <li>{@link #toNBT} / {@link #fromNBT}：完整形态，元数据 + 物品。</li>
 * </ul>
 */
public class DropRecipeData {

    public Availability availability = new Availability();        // 可用性过滤
    /**
     * An id of -1 applies only to freshly built instances; fromMetadataNBT reads a missing Id as
     * 0.
     */
    public int id = -1;                // 配方 id；默认 -1
    public String name = "";
    /**
     * The array reference is final but its elements are replaced. Every loop here assumes exactly
     * four slots.
     */
    public final ItemStack[] inputs = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    public ItemStack result = ItemStack.EMPTY;

    // === 匹配条件 ===
    public boolean nameOnly = false;    // true：只比对 Item + 物品名称，忽略其余组件

    // === 音效 ===
    public String soundId = "";        // 形如 minecraft:entity.player.levelup；空串表示无音效

    // === 维度 & 位置绑定 ===
    public String dim = "";            // 维度 ResourceLocation；空：不校验维度
    public boolean hasBindPos = false;   // true：同时要求与 (bindX/Y/Z) 对齐；false：仅维度校验
    /**
     * Consulted only when hasBindPos is true and dim is non-empty.
     */
    public int bindX, bindY, bindZ;

    // === 特性（多条）===
    public final List<DropFxConfig> fxs = DropFxCaps.newList();

    // === 序列化 ===

    /** 完整形态序列化：元数据 + 4 槽物品 + 产物。 */
    public CompoundTag toNBT(HolderLookup.Provider registries) {
        CompoundTag tag = toMetadataNBT(registries);
        for (int i = 0; i < 4; i++) {
            // saveOptional writes empty stacks too, so all four Input keys are always present.
            tag.put("Input" + i, inputs[i].saveOptional(registries));
        }
        tag.put("Result", result.saveOptional(registries));
        return tag;
    }

    /** 不含物品的元数据。 */
    public CompoundTag toMetadataNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", id);
        // A null name is written as an empty string, so reading it back yields "" rather than
        // null.
        tag.putString("Name", name == null ? "" : name);
        tag.putBoolean("NameOnly", nameOnly);
        // 可用性过滤
        tag.put("Availability", availability.save(registries, new CompoundTag()));
        // 音效
        tag.putString("SoundId", soundId == null ? "" : soundId);
        // 维度/位置
        tag.putString("BindDim", dim == null ? "" : dim);
        tag.putBoolean("BindPos", hasBindPos);
        tag.putInt("BindX", bindX);
        tag.putInt("BindY", bindY);
        tag.putInt("BindZ", bindZ);
        // 特性列表
        net.minecraft.nbt.ListTag fxList = new net.minecraft.nbt.ListTag();
        for (DropFxConfig c : fxs) fxList.add(c.toNBT());
        tag.put("Fx", fxList);
        return tag;
    }

    /** 从元数据 NBT 还原（物品保持空）。 */
    public static DropRecipeData fromMetadataNBT(HolderLookup.Provider registries, CompoundTag tag) {
        DropRecipeData d = new DropRecipeData();
        // A null tag yields a default recipe with id -1 and no items.
        if (tag == null) return d;
        // Missing keys read back as 0, "" or false through CompoundTag's getters.
        d.id = tag.getInt("Id");
        d.name = tag.getString("Name");
        d.nameOnly = tag.getBoolean("NameOnly");
        // 可用性（键名 "Availability"）
        if (tag.contains("Availability")) {
            d.availability.load(registries, tag.getCompound("Availability"));
        }
        d.soundId = tag.getString("SoundId");
        d.dim = tag.getString("BindDim");
        d.hasBindPos = tag.getBoolean("BindPos");
        d.bindX = tag.getInt("BindX");
        d.bindY = tag.getInt("BindY");
        d.bindZ = tag.getInt("BindZ");
        // 特性列表
        net.minecraft.nbt.ListTag fxList = tag.getList("Fx", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int i = 0; i < fxList.size(); i++) {
            d.fxs.add(DropFxConfig.fromNBT(fxList.getCompound(i)));
        }
        // Runs only after all effect entries have been appended.
        DropFxCaps.sanitize(d);
        return d;
    }

    /** 从完整形态 NBT 还原（元数据 + 4 槽物品 + 产物）。 */
    public static DropRecipeData fromNBT(HolderLookup.Provider registries, CompoundTag tag) {
        DropRecipeData d = fromMetadataNBT(registries, tag);
        // fromMetadataNBT has already returned defaults; this guard keeps the item parsing below
        // off a null tag.
        if (tag == null) return d;
        for (int i = 0; i < 4; i++) {
            // A missing key gives an empty compound, which parseOptional turns into an empty
            // stack.
            d.inputs[i] = ItemStack.parseOptional(registries, tag.getCompound("Input" + i));
        }
        d.result = ItemStack.parseOptional(registries, tag.getCompound("Result"));
        return d;
    }

    /** 输入槽非空计数。 */
    public int filledInputCount() {
        int n = 0;
        // Counts only filled slots; for example, two filled inputs give 2.
        for (ItemStack s : inputs) if (!s.isEmpty()) n++;
        return n;
    }

    /** 深拷贝。 */
    public DropRecipeData copy() {
        DropRecipeData d = new DropRecipeData();
        d.id = this.id;
        d.name = this.name;
        d.nameOnly = this.nameOnly;
        // Copied rather than shared, so editing the copy's conditions leaves this recipe
        // unchanged.
        d.availability = RecipeAvailability.copy(this.availability);
        d.soundId = this.soundId;
        d.dim = this.dim;
        d.hasBindPos = this.hasBindPos;
        d.bindX = this.bindX;
        d.bindY = this.bindY;
        d.bindZ = this.bindZ;
        for (int i = 0; i < 4; i++) d.inputs[i] = this.inputs[i].copy();
        d.result = this.result.copy();
        // The copy's list is fresh from its field initializer, and each effect config is copied
        // into it.
        for (DropFxConfig c : this.fxs) d.fxs.add(c.copy());
        return d;
    }
}

// Stand-in for Minecraft's ItemStack: only what this project uses.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    // NBT form {id, count, components}; the empty stack is an empty compound.
    public static final Codec<ItemStack> OPTIONAL_CODEC = CompoundTag.CODEC.xmap(
            tag -> parseOptional(null, tag), stack -> (CompoundTag) stack.saveOptional(null));
    /**
     * Same as the optional codec, so empty stacks pass; the game's codec refuses them.
     */
    public static final Codec<ItemStack> CODEC = OPTIONAL_CODEC;
    /**
     * Sends the stack as one whole NBT compound, where the game writes count, item and component
     * changes straight to the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeNbt(stack.saveOptional(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), buf.readNbt()));
    // As the game's: an empty stack is refused on encode and on decode.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.map(ItemStack::requireNonEmpty, ItemStack::requireNonEmpty);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private Entity entityRepresentation;

    private ItemStack() {
        this.item = null;
        this.count = 0;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(net.minecraft.core.Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(net.minecraft.core.Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isItemEnabled(FeatureFlagSet flags) {
        // Always true here; the game checks the item's required feature flags against the given
        // set.
        return true;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && getCount() > max) setCount(max);
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack consumeAndReturn(int amount, LivingEntity entity) {
        ItemStack part = copyWithCount(amount);
        consume(amount, entity);
        return part;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // A stack of another item carrying this stack's components.
    public ItemStack transmuteCopy(ItemLike newItem, int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(newItem, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public int getMaxStackSize() {
        Integer fromComponent = (Integer) components.get(DataComponents.MAX_STACK_SIZE);
        return fromComponent != null ? fromComponent : getItem().getMaxStackSize(this);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        Integer damage = (Integer) components.get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    // Components: a plain map from type to value.
    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Plain bracketed text; the game's version also carries the rarity colour and a hover
        // event.
        return Component.literal("[" + getHoverName().getString() + "]");
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        // Only the name and the item's own hover text; the game's list also holds lines from
        // components and, with the advanced flag, the item id.
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public Optional<TooltipComponent> getTooltipImage() {
        // Always empty; the game asks the item for its tooltip image.
        return Optional.empty();
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public void onCraftedBy(Level level, Player player, int amount) {
        // The amount is ignored; the game also adds it to the player's crafted-item statistic.
        getItem().onCraftedBy(this, level, player);
    }

    public boolean hasFoil() {
        return getItem().isFoil(this);
    }

    public Entity getEntityRepresentation() {
        return entityRepresentation;
    }

    public void setEntityRepresentation(Entity entity) {
        if (!isEmpty()) this.entityRepresentation = entity;
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    public static List<ItemStack> copyList(List<ItemStack> list) {
        List<ItemStack> out = new ArrayList<>(list.size());
        for (ItemStack stack : list) out.add(stack.copy());
        return out;
    }

    // Saving: id, count and the components this stand-in knows how to write.
    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = prefix instanceof CompoundTag c ? c : new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        CustomData custom = get(DataComponents.CUSTOM_DATA);
        if (custom != null) saved.put("minecraft:custom_data", custom.copyTag());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) saved.putString("minecraft:custom_name", name.getString());
        if (has(DataComponents.DAMAGE)) saved.putInt("minecraft:damage", getDamageValue());
        if (has(DataComponents.MAX_STACK_SIZE)) saved.putInt("minecraft:max_stack_size", getMaxStackSize());
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag());
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) return Optional.empty();
        Items.bootstrap();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        Item item = BuiltInRegistries.ITEM.get(id);
        int count = compound.contains("count") ? compound.getInt("count") : compound.getByte("Count");
        // Raises counts below 1 to 1, where the game's codec only accepts counts from 1 to 99.
        ItemStack stack = new ItemStack(item, Math.max(count, 1));
        CompoundTag saved = compound.getCompound("components");
        if (saved.contains("minecraft:custom_data")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound("minecraft:custom_data")));
        if (saved.contains("minecraft:custom_name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(saved.getString("minecraft:custom_name")));
        if (saved.contains("minecraft:damage")) stack.set(DataComponents.DAMAGE, saved.getInt("minecraft:damage"));
        if (saved.contains("minecraft:max_stack_size")) stack.set(DataComponents.MAX_STACK_SIZE, saved.getInt("minecraft:max_stack_size"));
        return Optional.of(stack);
    }

    private static ItemStack requireNonEmpty(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return stack;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag == null || tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}

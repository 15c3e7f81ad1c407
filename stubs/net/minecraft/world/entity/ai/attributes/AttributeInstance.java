// Stand-in for Minecraft's AttributeInstance: only what this project uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();
    private double baseValue;
    private final Consumer<AttributeInstance> onDirty;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        if (value != baseValue) {
            baseValue = value;
            onDirty.accept(this);
        }
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifiers.values());
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        onDirty.accept(this);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public void addOrReplacePermanentModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
        addPermanentModifier(modifier);
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.put(modifier.id(), modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        AttributeModifier removed = modifiers.remove(id);
        permanent.remove(id);
        if (removed == null) return false;
        onDirty.accept(this);
        return true;
    }

    public void removeModifiers() {
        // Clears both maps and notifies onDirty once, even when no modifier was held; Minecraft
        // removes each modifier in turn, so an instance with no modifiers sends no notice there.
        modifiers.clear();
        permanent.clear();
        onDirty.accept(this);
    }

    public Set<AttributeModifier> getPermanentModifiers() {
        return Set.copyOf(permanent.values());
    }

    // Base, then additions, then base multipliers, then total multipliers; clamped by the attribute.
    public double getValue() {
        // Recomputed from the maps on every call, whereas Minecraft caches the value and
        // recalculates it only after a change marks the instance dirty.
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
        }
        return attribute.value().sanitizeValue(value);
    }

    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        permanent.clear();
        permanent.putAll(other.permanent);
        onDirty.accept(this);
    }
}

// Stand-in for Minecraft's AttributeMap: only what this project uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

// Instances are made from the supplier's base values; an attribute the supplier lacks is
// created on first use with its default value, so entities without registered defaults still work.
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Set<AttributeInstance> dirty = new HashSet<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) {
            supplier.values().forEach((attribute, value) -> getInstance(attribute).setBaseValue(value));
        }
        dirty.clear();
    }

    private void onAttributeModified(AttributeInstance instance) {
        // Queues every changed instance, unlike Minecraft, which queues only client-syncable ones
        // for syncing.
        dirty.add(instance);
    }

    public Set<AttributeInstance> getAttributesToSync() {
        return dirty;
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        return attributes.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, this::onAttributeModified));
    }

    /**
     * Also true for any attribute a getter created on first use; Minecraft counts only created
     * instances and the supplier's attributes.
     */
    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeModifier modifier = getInstance(attribute).getModifier(id);
        return modifier == null ? 0.0 : modifier.amount();
    }

    public void assignAllValues(AttributeMap other) {
        other.attributes.values().forEach(i -> getInstance(i.getAttribute()).replaceFrom(i));
    }
}

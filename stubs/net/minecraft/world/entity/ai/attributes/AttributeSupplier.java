// Stand-in for Minecraft's AttributeSupplier: only what this project uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = baseValues.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    public double getValue(Holder<Attribute> attribute) {
        // Returns the raw base value; Minecraft's returns the value after the attribute's range
        // clamp.
        return getBaseValue(attribute);
    }

    Map<Holder<Attribute>, Double> values() {
        return baseValues;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            values.put(attribute, attribute.value().getDefaultValue());
            return this;
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return values.containsKey(attribute);
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}

// Stand-in for Minecraft's AttributeModifier: only what this project uses.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public boolean is(ResourceLocation other) {
        return id.equals(other);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.name().toLowerCase(java.util.Locale.ROOT));
        return tag;
    }

    public static AttributeModifier load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return null;
        // An unknown operation name throws here; Minecraft's loader logs a warning and returns
        // null.
        Operation op = Operation.valueOf(tag.getString("operation").toUpperCase(java.util.Locale.ROOT));
        return new AttributeModifier(id, tag.getDouble("amount"), op);
    }

    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE,
        ADD_MULTIPLIED_TOTAL
    }
}

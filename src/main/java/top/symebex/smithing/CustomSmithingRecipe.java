/*
 * Implements a smithing recipe that matches the template, base and addition against exact stacks.
 * matches compares item and components, or with nameOnly only the item and displayed name. In
 * shapeless mode it lets the three inputs fill the three slots in any order, and the ingredient
 * checks widen the same way. assemble hands out a fresh copy of the stored result. The nested
 * Serializer reads and writes the stacks and nameOnly through a codec, while the network stream
 * also carries shapeless and availability.
 */
package top.symebex.smithing;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.RecipeMatcher;

import noppes.npcs.controllers.data.Availability;

public class CustomSmithingRecipe extends SmithingTransformRecipe {

    private final ItemStack exactTemplate;
    private final ItemStack exactBase;
    private final ItemStack exactAddition;
    private final ItemStack exactResult;


    private final boolean nameOnly;

    /**
     * Package-private and set after construction by the parser or the network decoder; false means
     * ordered matching.
     */
    boolean shapeless;

    public Availability availability = new Availability();


    public CustomSmithingRecipe(ItemStack template, ItemStack base, ItemStack addition, ItemStack result, boolean nameOnly) {
        // The parent receives ingredients built from the same stacks, and its own
        // isTemplateIngredient, isBaseIngredient and isAdditionIngredient checks use them below.
        super(
            Ingredient.of(template),
            Ingredient.of(base),
            Ingredient.of(addition),
            result
        );
        this.exactTemplate = template;
        this.exactBase = base;
        this.exactAddition = addition;
        this.exactResult = result;
        this.nameOnly = nameOnly;
    }

    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        if (this.shapeless) {
            // One predicate is built per wanted stack. RecipeMatcher returns a pairing of inputs
            // to distinct predicates, or null when none exists. For example, the base item in the
            // template slot and the template item in the base slot still pair up and match.
            List<Predicate<ItemStack>> required = new ArrayList<>();
            for (ItemStack want : List.of(exactTemplate, exactBase, exactAddition)) {
                required.add(stack -> nameOnly ? nameMatch(stack, want)
                    : ItemStack.isSameItemSameComponents(stack, want));
            }
            return RecipeMatcher.findMatches(
                List.of(input.template(), input.base(), input.addition()), required) != null;
        }

        // Ordered mode: each slot must match its own stored stack, and an empty stored stack
        // requires that slot to be empty too.
        if (nameOnly) {
            return nameMatch(input.template(), exactTemplate)
                && nameMatch(input.base(), exactBase)
                && nameMatch(input.addition(), exactAddition);
        } else {
            return ItemStack.isSameItemSameComponents(input.template(), exactTemplate)
                && ItemStack.isSameItemSameComponents(input.base(), exactBase)
                && ItemStack.isSameItemSameComponents(input.addition(), exactAddition);
        }
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, net.minecraft.core.HolderLookup.Provider registries) {
        // Copying keeps the stored result from being changed through the stack placed in the
        // output slot.
        return exactResult.copy();
    }

    private static boolean nameMatch(ItemStack slot, ItemStack want) {
        // Stack counts and every component other than the displayed name are ignored. For example,
        // a diamond sword shown as Blade matches any diamond sword shown as Blade, enchanted or
        // not.
        if (want.isEmpty()) return slot.isEmpty();
        if (slot.isEmpty()) return false;
        if (slot.getItem() != want.getItem()) return false;
        return slot.getHoverName().getString().equals(want.getHoverName().getString());
    }

    @Override
    public boolean isIncomplete() {
        // Reported complete unconditionally, even when an input stack is empty.
        return false;
    }

    @Override
    public boolean isTemplateIngredient(ItemStack stack) {
        // In shapeless mode every slot accepts an item that fits any of the three parent
        // ingredients, since matches ignores which slot holds it. Calling super here keeps the
        // three overrides from calling each other.
        return super.isTemplateIngredient(stack)
            || (shapeless && (super.isBaseIngredient(stack) || super.isAdditionIngredient(stack)));
    }

    @Override
    public boolean isBaseIngredient(ItemStack stack) {
        return super.isBaseIngredient(stack)
            || (shapeless && (super.isTemplateIngredient(stack) || super.isAdditionIngredient(stack)));
    }

    @Override
    public boolean isAdditionIngredient(ItemStack stack) {
        return super.isAdditionIngredient(stack)
            || (shapeless && (super.isTemplateIngredient(stack) || super.isBaseIngredient(stack)));
    }

    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<?> getSerializer() {
        return SmithingSerializers.SMITHING_TRANSFORM.get();
    }

    public static class Serializer implements net.minecraft.world.item.crafting.RecipeSerializer<CustomSmithingRecipe> {

        /**
         * The map codec covers only the four stacks and name_only (default false), so a recipe
         * decoded from it starts ordered with a default availability. The result must be a
         * non-empty stack, while the inputs may be empty.
         */
        private static final com.mojang.serialization.MapCodec<CustomSmithingRecipe> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(inst -> inst.group(
                net.minecraft.world.item.ItemStack.OPTIONAL_CODEC.fieldOf("template").forGetter(r -> r.exactTemplate),
                net.minecraft.world.item.ItemStack.OPTIONAL_CODEC.fieldOf("base").forGetter(r -> r.exactBase),
                net.minecraft.world.item.ItemStack.OPTIONAL_CODEC.fieldOf("addition").forGetter(r -> r.exactAddition),
                net.minecraft.world.item.ItemStack.CODEC.fieldOf("result").forGetter(r -> r.exactResult),
                Codec.BOOL.optionalFieldOf("name_only", false).forGetter(r -> r.nameOnly)
            ).apply(inst, CustomSmithingRecipe::new));

        private static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, CustomSmithingRecipe> STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of(
                (buf, recipe) -> toNetwork(buf, recipe),
                buf -> fromNetwork(buf)
            );

        @Override
        public com.mojang.serialization.MapCodec<CustomSmithingRecipe> codec() {
            return CODEC;
        }

        @Override
        public net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, CustomSmithingRecipe> streamCodec() {
            return STREAM_CODEC;
        }

        /**
         * Fields are read in exactly the order toNetwork writes them: four stacks, nameOnly,
         * shapeless, then the availability tag. shapeless is set after construction because the
         * constructor has no parameter for it.
         */
        private static CustomSmithingRecipe fromNetwork(net.minecraft.network.RegistryFriendlyByteBuf buf) {
            net.minecraft.world.item.ItemStack template = net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            net.minecraft.world.item.ItemStack base = net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            net.minecraft.world.item.ItemStack addition = net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            net.minecraft.world.item.ItemStack result = net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            boolean nameOnly = buf.readBoolean();
            CustomSmithingRecipe recipe = new CustomSmithingRecipe(template, base, addition, result, nameOnly);
            recipe.shapeless = buf.readBoolean();
            recipe.availability.load(buf.registryAccess(), buf.readNbt());
            return recipe;
        }

        private static void toNetwork(net.minecraft.network.RegistryFriendlyByteBuf buf, CustomSmithingRecipe recipe) {
            net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.exactTemplate);
            net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.exactBase);
            net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.exactAddition);
            // The result uses the optional stream codec, so an empty result can be sent over the
            // network even though the map codec rejects one.
            net.minecraft.world.item.ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.exactResult);
            buf.writeBoolean(recipe.nameOnly);
            buf.writeBoolean(recipe.shapeless);
            buf.writeNbt(recipe.availability.save(buf.registryAccess(), new net.minecraft.nbt.CompoundTag()));
        }
    }
}

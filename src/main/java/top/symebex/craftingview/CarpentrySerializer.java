/*
 * Serializes carpentry recipes by reusing the vanilla shaped-recipe codec for data files and NBT
 * for the network. Both codecs are built once per serializer and returned by the two overrides.
 */
package top.symebex.craftingview;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;

import noppes.npcs.controllers.data.RecipeCarpentry;

public final class CarpentrySerializer implements RecipeSerializer<RecipeCarpentry> {
    /**
     * Decoding parses a shaped recipe and rebuilds it as RecipeCarpentry from width, height,
     * ingredients and result, read with an empty registry access. Encoding hands the value
     * straight back, which the types allow because RecipeCarpentry is a ShapedRecipe.
     */
    private final MapCodec<RecipeCarpentry> codec = new ShapedRecipe.Serializer()
            .codec()
            .xmap(recipe -> new RecipeCarpentry(recipe.getWidth(), recipe.getHeight(),
                    recipe.getIngredients(), recipe.getResultItem(RegistryAccess.EMPTY)),
                    recipe -> recipe);
    /**
     * The network form is one NBT compound written with the buffer's registry access and read back
     * through RecipeCarpentry.load.
     */
    private final StreamCodec<RegistryFriendlyByteBuf, RecipeCarpentry> stream =
            StreamCodec.of(
                    (buf, recipe) -> buf.writeNbt(recipe.writeNBT(buf.registryAccess())),
                    buf -> RecipeCarpentry.load(buf.readNbt(), buf.registryAccess()));

    @Override
    public MapCodec<RecipeCarpentry> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, RecipeCarpentry> streamCodec() {
        return stream;
    }
}

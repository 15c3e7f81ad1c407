/*
 * Declares the symebex recipe serializer registry with two entries, smithing_transform and
 * carpentry. register must be handed the mod event bus during startup, or neither entry is ever
 * added.
 */
package top.symebex.smithing;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import top.symebex.craftingview.CarpentrySerializer;

/**
 * symebex 自定义配方序列化器注册（namespace {@code symebex}）：
 * 锻造 {@code smithing_transform} 与木工 {@code carpentry}。
 */
public class SmithingSerializers {

    /**
     * Serializer ids are symebex:smithing_transform and symebex:carpentry. Recipe "type" fields
     * must match them.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "symebex");

    /**
     * The holder can be used only once the deferred register has run on the mod bus.
     */
    public static final DeferredHolder<RecipeSerializer<?>, CustomSmithingRecipe.Serializer> SMITHING_TRANSFORM =
            SERIALIZERS.register(
                    "smithing_transform",
                    CustomSmithingRecipe.Serializer::new
            );

    public static final DeferredHolder<RecipeSerializer<?>, CarpentrySerializer> CARPENTRY =
            SERIALIZERS.register("carpentry", CarpentrySerializer::new);

    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }
}

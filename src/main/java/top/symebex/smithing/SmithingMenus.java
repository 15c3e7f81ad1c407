/*
 * Creates and registers the smithing recipes menu type when the menu registry event fires; TYPE
 * stays null until then, and the menu constructor passes it to its parent.
 */
package top.symebex.smithing;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.RegisterEvent;

public class SmithingMenus {

    public static MenuType<ContainerSmithingRecipes> TYPE;

    public static void register(RegisterEvent event) {
        event.register(BuiltInRegistries.MENU.key(), helper -> {
            // The cast selects the buffer-taking constructor, so the client-side menu receives the
            // selected id.
            TYPE = new MenuType<>((IContainerFactory<ContainerSmithingRecipes>) ContainerSmithingRecipes::new,
                FeatureFlags.VANILLA_SET);
            helper.register(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("symebex", "smithing_recipes"),
                TYPE
            );
        });
    }

}

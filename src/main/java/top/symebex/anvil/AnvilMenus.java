/*
 * Creates the anvil recipe menu type when the menu registry event fires, registers it as
 * symebex:anvil_recipes and keeps it in TYPE for later use.
 */
package top.symebex.anvil;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.RegisterEvent;

public class AnvilMenus {

    /**
     * Null until register's callback has run during menu registration.
     */
    public static MenuType<ContainerAnvilRecipes> TYPE;

    public static void register(RegisterEvent event) {
        // This callback runs only for the menu registry, so TYPE is set there.
        event.register(BuiltInRegistries.MENU.key(), helper -> {
            // The buffer constructor reads selectedId from the open-menu data on the client.
            TYPE = new MenuType<>((IContainerFactory<ContainerAnvilRecipes>) ContainerAnvilRecipes::new,
                FeatureFlags.VANILLA_SET);
            helper.register(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("symebex", "anvil_recipes"),
                TYPE
            );
        });
    }
}

/*
 * Registers the drop-recipe menu type as symebex:drop_recipes when the menu registry's
 * RegisterEvent fires, and keeps it in TYPE.
 */
package top.symebex.drop;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.RegisterEvent;

public class DropMenus {
    /**
     * Stays null until register's callback has run.
     */
    public static MenuType<ContainerDropRecipes> TYPE;

    public static void register(RegisterEvent event) {
        event.register(BuiltInRegistries.MENU.key(), helper -> {
            // The IContainerFactory cast lets the constructor also receive the network buffer sent
            // when the menu opens.
            TYPE = new MenuType<>((IContainerFactory<ContainerDropRecipes>) ContainerDropRecipes::new, FeatureFlags.VANILLA_SET);
            helper.register(ResourceLocation.fromNamespaceAndPath("symebex", "drop_recipes"), TYPE);
        });
    }
}

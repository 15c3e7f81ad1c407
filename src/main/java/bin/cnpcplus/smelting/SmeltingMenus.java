package bin.cnpcplus.smelting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.IContainerFactory;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class SmeltingMenus {
    /** Stays null until the menu registry event runs. */
    public static MenuType<ContainerSmeltingRecipes> TYPE;

    private SmeltingMenus() {}

    public static void register(RegisterEvent event) {
        event.register(BuiltInRegistries.MENU.key(), helper -> {
            // The IContainerFactory cast selects the buffer constructor, so the client reads the
            // selected id from the open-menu data.
            TYPE = new MenuType<>((IContainerFactory<ContainerSmeltingRecipes>) ContainerSmeltingRecipes::new,
                    FeatureFlags.VANILLA_SET);
            helper.register(ResourceLocation.fromNamespaceAndPath("symebex", "smelting_recipes"), TYPE);
        });
    }
}

// Stand-in for the NPC mod's CustomTabs: only what this project uses.
package noppes.npcs;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CustomTabs {
    // The mod's creative tab, built on first use.
    public static final Supplier<CreativeModeTab> CNPCS = Suppliers.memoize(() -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.cnpcs"))
            .icon(() -> new ItemStack(CustomItems.wand))
            .build());
}

// Stand-in for the NPC mod's ItemScripted: only what this project uses.
package noppes.npcs.items;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import noppes.npcs.api.wrapper.ItemScriptedWrapper;

// An item that runs scripts; its script state lives in a wrapper kept per stack.
public class ItemScripted extends Item {
    private static final Map<ItemStack, ItemScriptedWrapper> WRAPPERS = new WeakHashMap<>();

    public ItemScripted(Item.Properties properties) {
        super(properties);
    }

    public static synchronized ItemScriptedWrapper GetWrapper(ItemStack stack) {
        return WRAPPERS.computeIfAbsent(stack, ItemScriptedWrapper::new);
    }
}

// Stand-in for the NPC mod's CustomItems: only what this project uses.
package noppes.npcs;

import net.minecraft.world.item.Item;
import noppes.npcs.items.ItemNpcCloner;
import noppes.npcs.items.ItemNpcMovingPath;
import noppes.npcs.items.ItemScripted;

// The mod's tool items.
public class CustomItems {
    /**
     * These tools are plain Items in this stub and do nothing when used, unlike the mod's own item
     * classes for them.
     */
    public static Item wand = new Item(new Item.Properties().stacksTo(1));
    public static Item cloner = new ItemNpcCloner(new Item.Properties().stacksTo(1));
    public static Item scripter = new Item(new Item.Properties().stacksTo(1));
    public static Item moving = new ItemNpcMovingPath(new Item.Properties().stacksTo(1));
    public static Item mount = new Item(new Item.Properties().stacksTo(1));
    public static Item teleporter = new Item(new Item.Properties().stacksTo(1));
    public static Item soulstoneEmpty = new Item(new Item.Properties());
    public static Item soulstoneFull = new Item(new Item.Properties().stacksTo(1));
    public static Item nbt_book = new Item(new Item.Properties().stacksTo(1));
    public static Item scripted_item = new ItemScripted(new Item.Properties());
}

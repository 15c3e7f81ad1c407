package bin.cnpcplus.smelting;

import net.minecraft.world.item.ItemStack;

/** One smelting recipe as the client lists it. */
public class SmeltingRecipeData {
    public int id = -1;
    public String name = "";
    public ItemStack input = ItemStack.EMPTY;
    public ItemStack fuel = ItemStack.EMPTY;
    public ItemStack output = ItemStack.EMPTY;
    public boolean blastAllowed;
    public boolean smokerAllowed;
    public boolean genericFuelAllowed;
}

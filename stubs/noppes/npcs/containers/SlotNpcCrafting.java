// Stand-in for the NPC mod's SlotNpcCrafting: only what this project uses.
package noppes.npcs.containers;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

// The result slot of the carpentry bench: taking the result uses up one of each input.
public class SlotNpcCrafting extends ResultSlot {
    private final CraftingContainer craftMatrix;

    public SlotNpcCrafting(Player player, CraftingContainer craftMatrix, Container result, int index, int x, int y) {
        super(player, craftMatrix, result, index, x, y);
        this.craftMatrix = craftMatrix;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        for (int i = 0; i < craftMatrix.getContainerSize(); i++) {
            if (!craftMatrix.getItem(i).isEmpty()) {
                craftMatrix.removeItem(i, 1);
            }
        }
    }
}

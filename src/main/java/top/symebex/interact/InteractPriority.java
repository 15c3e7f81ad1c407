/*
 * Decides whether the item in a player's hand should be used instead of interacting with a custom
 * NPC. itemWins returns true only when all of these hold: the target is a custom NPC, the config
 * option is on (default true), the player is not sneaking, and the stack is non-empty, is not one
 * of the NPC tools, and has a use animation such as eating or drawing a bow.
 */
package top.symebex.interact;

import bin.cnpcplus.config.CnpcPlusConfig;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

import noppes.npcs.CustomItems;
import noppes.npcs.entity.EntityNPCInterface;

import top.symebex.config.ServerConfigAccess;

public final class InteractPriority {
    private InteractPriority() {
    }

    public static boolean itemWins(Player player, Entity target, InteractionHand hand) {
        if (player == null || hand == null || !(target instanceof EntityNPCInterface)) return false;
        // Sneaking makes this return false, leaving the NPC interaction in charge.
        if (!ServerConfigAccess.bool(CnpcPlusConfig.INTERACT_ITEM_PRIORITY, true) || player.isShiftKeyDown()) {
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || isCnpcTool(stack)) return false;
        // Only items with a use animation take precedence over the NPC interaction.
        return stack.getUseAnimation() != UseAnim.NONE;
    }

    /**
     * Holding any of these tools never gives the item priority, so they keep acting on the NPC.
     */
    private static boolean isCnpcTool(ItemStack stack) {
        Item item = stack.getItem();
        return item == CustomItems.wand
                || item == CustomItems.cloner
                || item == CustomItems.mount
                || item == CustomItems.scripter
                || item == CustomItems.moving
                || item == CustomItems.soulstoneEmpty
                || item == CustomItems.nbt_book;
    }
}

/*
 * Makes using the cloner item open the remote NPC GUI.
 */
package top.symebex.mixin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import noppes.npcs.constants.EnumGuiType;
import noppes.npcs.items.ItemNpcCloner;
import noppes.npcs.packets.server.SPacketGuiOpen;

import org.spongepowered.asm.mixin.Mixin;

/** Using the cloner opens the remote NPC GUI. */
@Mixin(value = ItemNpcCloner.class, remap = false)
public abstract class MixinClonerAirList {
    /**
     * This method has the same signature as the item's use, so the mixin supplies this body for
     * it.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server sends the open-GUI packet, at the player's own block position and with
        // no NPC.
        if (!level.isClientSide) SPacketGuiOpen.sendOpenGui(player, EnumGuiType.NpcRemote, null, player.blockPosition());
        // sidedSuccess reports success on the client and consume on the server, and the held stack
        // is returned unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}

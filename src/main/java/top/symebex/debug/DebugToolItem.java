/*
 * Item that, when used in the air or on a block, calls DebugToolPacket.open for the server-side
 * player with the hand and the quests flag fixed at construction.
 */
package top.symebex.debug;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class DebugToolItem extends Item {
    private final boolean quests;

    public DebugToolItem(boolean quests) {
        super(new Properties().stacksTo(1));
        this.quests = quests;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server player triggers the open, so the action runs once even though use also
        // runs on the client.
        if (player instanceof ServerPlayer serverPlayer) {
            DebugToolPacket.open(serverPlayer, hand, quests);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server; the held stack comes
        // back unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The player here may be null, and the instanceof check then simply skips the open.
        if (context.getPlayer() instanceof ServerPlayer serverPlayer) {
            DebugToolPacket.open(serverPlayer, context.getHand(), quests);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}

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
        super(new Properties().m_41487_(1));
        this.quests = quests;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server-side player sends anything. The screen opens when the reply packet
        // reaches the client.
        if (player instanceof ServerPlayer serverPlayer) {
            DebugToolPacket.open(serverPlayer, hand, quests);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Using the item on a block goes the same way as using it in the air, so both open the
        // same view.
        if (context.m_43723_() instanceof ServerPlayer serverPlayer) {
            DebugToolPacket.open(serverPlayer, context.m_43724_(), quests);
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }
}

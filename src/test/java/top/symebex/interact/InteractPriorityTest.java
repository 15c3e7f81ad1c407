/*
 * Checks how an NPC's interact answers, depending on what the player holds and whether they sneak.
 * An empty hand gets CONSUME. An item with the EAT use animation, held while standing, gets PASS
 * so the item's own use can happen. The same item held while sneaking gets CONSUME again.
 */
package top.symebex.interact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class InteractPriorityTest {
    @Test
    void anItemWithAUseIsUsedUnlessThePlayerSneaksOrHoldsNothing() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.player(server, "Steve", 0);
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 1, 64, 0);
        // An anonymous item whose only change is the EAT use animation, which is all that sets it
        // apart from a plain item here.
        Item food = new Item(new Item.Properties()) {
            @Override
            public UseAnim getUseAnimation(ItemStack stack) {
                return UseAnim.EAT;
            }
        };

        assertEquals(InteractionResult.CONSUME, npc.interact(player, InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(food));
        assertEquals(InteractionResult.PASS, npc.interact(player, InteractionHand.MAIN_HAND));
        player.setShiftKeyDown(true);
        assertEquals(InteractionResult.CONSUME, npc.interact(player, InteractionHand.MAIN_HAND));
    }
}

/*
 * When a player takes smelted items on the server, matches them against a queue of production
 * records in the furnace's persistent data and posts a production event for each recipe. The queue
 * under SymeBexFurnaceOutputs is consumed oldest-first, and each record holds Count, Recipe and
 * Output. The updated queue is written back, and the furnace is marked changed.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;
import top.symebex.quest.ProductionSlotAccess;
import top.symebex.quest.QuestCraft;

@Mixin(value = FurnaceResultSlot.class, remap = false)
public abstract class MixinFurnaceResultSlotProduction {
    @Shadow @Final private Player player;
    @Shadow private int removeCount;

    @Inject(method = "checkTakeAchievements", at = @At("HEAD"), require = 1)
    private void symebex$takeProduction(ItemStack stack, CallbackInfo ci) {
        FurnaceResultSlot slot = (FurnaceResultSlot) (Object) this;
        // Nothing happens on the client, when nothing was removed, or when the slot's container is
        // not a furnace block entity.
        if (player.level().isClientSide || removeCount <= 0
                || !(slot.container instanceof AbstractFurnaceBlockEntity furnace)) return;
        ItemStack output = ((ProductionSlotAccess) slot).symebex$takeProduction(stack)
                .copyWithCount(removeCount);

        CompoundTag root = furnace.getPersistentData();
        ListTag queue = root.getList("SymeBexFurnaceOutputs", Tag.TAG_COMPOUND);
        int queued = 0;
        for (int i = 0; i < queue.size(); i++) queued += queue.getCompound(i).getInt("Count");
        // Queued items beyond what still sits in slot 2 plus this take must have left the slot
        // earlier, so they are skipped first. Example: queued 10, slot 3, removeCount 4 gives
        // unseen 3, so the oldest 3 are skipped and the next 4 are posted.
        int unseen = Math.max(0, queued - furnace.getItem(2).getCount() - removeCount);
        int seen = removeCount;

        // The index advances only when a record is kept, because removing a record shifts the next
        // one into index i.
        for (int i = 0; i < queue.size() && (unseen > 0 || seen > 0); ) {
            CompoundTag record = queue.getCompound(i);
            int count = record.getInt("Count");
            int skip = Math.min(count, unseen);
            unseen -= skip;
            count -= skip;
            int take = Math.min(count, seen);
            count -= take;
            seen -= take;

            QuestCraft.RecipeReference recipe =
                    QuestCraft.furnaceRecipe(record.getString("Recipe"));
            ItemStack queuedOutput = ItemStack.parseOptional(
                    player.registryAccess(), record.getCompound("Output"));
            // An event needs a known recipe, a nonzero take from this record, and a stored output
            // with the same item and components as the taken stack.
            if (recipe != null && take > 0 && ItemStack.isSameItemSameComponents(output, queuedOutput))
                ItemProductionEvents.post(player, output, ItemProductionEvent.Source.FURNACE,
                        player.level(), furnace.getBlockPos(), take, recipe.station(), recipe.id());

            if (count == 0) {
                queue.remove(i);
            } else {
                record.putInt("Count", count);
                i++;
            }
        }
        // The list is put back so that a newly created list is stored too, and setChanged makes
        // the furnace save the change.
        root.put("SymeBexFurnaceOutputs", queue);
        furnace.setChanged();
    }
}

/*
 * Reports campfire output picked up by its owner as an item production event, counting only the
 * amount actually taken. At the head of playerTouch, on the server only, it snapshots the stack
 * and recipe number when the entity's persistent data marks it as campfire output owned by the
 * touching player. At the tail it compares counts, posts the event, then resets both fields. The
 * two injections must run as a pair within one playerTouch call.
 */
package top.symebex.mixin;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;

/** Reports custom campfire output picked up by its owner as item production. */
@Mixin(value = ItemEntity.class, remap = false)
public abstract class MixinItemEntityProduction {
    @Unique private ItemStack symebex$pickupSnapshot = ItemStack.EMPTY;
    @Unique private int symebex$pickupRecipe = -1;

    @Inject(method = "playerTouch", at = @At("HEAD"), require = 1)
    private void symebex$beforePickup(Player player, CallbackInfo ci) {
        ItemEntity item = (ItemEntity) (Object) this;
        // All four tags must be present and the owner UUID must match the toucher; any other
        // player or a client-side touch leaves the snapshot empty.
        boolean ownedCustomOutput = !player.level().isClientSide
            && item.getPersistentData().getBoolean("SymeBexCampfireOutput")
            && item.getPersistentData().hasUUID("SymeBexCampfireOwner")
            && item.getPersistentData().getUUID("SymeBexCampfireOwner").equals(player.getUUID())
            && item.getPersistentData().contains("SymeBexCampfireRecipe");
        // A copy is kept because the pickup shrinks the entity's live stack.
        symebex$pickupSnapshot = ownedCustomOutput ? item.getItem().copy() : ItemStack.EMPTY;
        symebex$pickupRecipe = ownedCustomOutput
            ? item.getPersistentData().getInt("SymeBexCampfireRecipe") : -1;
    }

    @Inject(method = "playerTouch", at = @At("TAIL"), require = 1)
    private void symebex$afterPickup(Player player, CallbackInfo ci) {
        ItemEntity item = (ItemEntity) (Object) this;
        if (symebex$pickupSnapshot.isEmpty()) { return; }
        // A removed entity counts as fully taken: a snapshot of 8 with 3 left gives taken 5, and a
        // removed entity gives 8.
        int remaining = item.isRemoved() ? 0 : item.getItem().getCount();
        int taken = symebex$pickupSnapshot.getCount() - remaining;
        if (taken > 0 && symebex$pickupRecipe >= 0) {
            ItemProductionEvents.post(player, symebex$pickupSnapshot,
                ItemProductionEvent.Source.CAMPFIRE, player.level(), item.blockPosition(), taken,
                "campfire", Integer.toString(symebex$pickupRecipe));
        }
        symebex$pickupSnapshot = ItemStack.EMPTY;
        symebex$pickupRecipe = -1;
    }
}

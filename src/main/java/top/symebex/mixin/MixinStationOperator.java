/*
 * Adds a persisted operator UUID to container block entities. createMenu records the opening
 * player's UUID when a menu was actually created on the server for a brewing stand or furnace. The
 * setter marks the block entity changed so the value gets saved. saveAdditional writes the UUID
 * only when one is set, and loadAdditional reads it back, or resets it to null when the key is
 * absent.
 */
package top.symebex.mixin;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.symebex.station.StationOperator;

/**
 * Stores the UUID of the last player who opened a brewing stand or furnace, kept in the block
 * entity's NBT under SymeBexOperator.
 */
@Mixin(value = BaseContainerBlockEntity.class, remap = false)
public abstract class MixinStationOperator implements StationOperator {
    /**
     * Null means no operator is recorded; null is never written to NBT.
     */
    @Unique
    private UUID symebex$operator;

    @Override
    @Unique
    public UUID symebex$getOperator() {
        return symebex$operator;
    }

    @Override
    @Unique
    public void symebex$setOperator(UUID operator) {
        // setChanged follows, so the block entity is flagged dirty and the new operator is saved
        // with it.
        symebex$operator = operator;
        ((BlockEntity) (Object) this).setChanged();
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"), require = 1)
    private void symebex$load(CompoundTag tag, HolderLookup.Provider registries,
            CallbackInfo callback) {
        // A missing key resets the field to null, so loading data without an operator clears any
        // value held in memory.
        symebex$operator = tag.hasUUID("SymeBexOperator") ? tag.getUUID("SymeBexOperator")
                : null;
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"), require = 1)
    private void symebex$save(CompoundTag tag, HolderLookup.Provider registries,
            CallbackInfo callback) {
        if (symebex$operator != null) {
            tag.putUUID("SymeBexOperator", symebex$operator);
        }
    }

    /**
     * Injected at RETURN with a CallbackInfoReturnable, so the menu that createMenu produced can
     * be inspected.
     */
    @Inject(method = "createMenu(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/entity/player/Player;)Lnet/minecraft/world/inventory/AbstractContainerMenu;",
            at = @At("RETURN"), require = 1)
    private void symebex$opened(int syncId, Inventory inventory, Player player,
            CallbackInfoReturnable<AbstractContainerMenu> callback) {
        // A null return means no menu opened, and the operator is left as it was. Other
        // BaseContainerBlockEntity types are ignored even though the mixin applies to all of them.
        if (callback.getReturnValue() != null && !player.level().isClientSide
                && ((Object) this instanceof BrewingStandBlockEntity
                || (Object) this instanceof AbstractFurnaceBlockEntity)) {
            symebex$setOperator(player.getUUID());
        }
    }
}

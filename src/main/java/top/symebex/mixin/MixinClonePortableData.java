/*
 * Prepares clone data before and after ServerCloneController.cleanTags. First it makes externally
 * stored NPC data portable, then it removes spawner and spawn-group keys and cleans each passenger
 * too.
 */
package top.symebex.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import noppes.npcs.controllers.ServerCloneController;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.symebex.persist.NpcDataExternalStore;

/** Make external NPC data portable before cleaning, then drop spawner data and clean passengers too. */
@Mixin(value = ServerCloneController.class, remap = false)
public abstract class MixinClonePortableData {
    @Inject(method = "cleanTags", at = @At("HEAD"), require = 1)
    private void symebex$materializeBeforeUuidRemoval(CompoundTag tag, CallbackInfo ci) {
        // This runs before the original body, so external data is copied into the tag while the
        // identifiers needed to find it are still there.
        NpcDataExternalStore.makeAllPortable(tag);
    }

    @Inject(method = "cleanTags", at = @At("RETURN"), require = 1)
    private void symebex$cleanPassengers(CompoundTag tag, CallbackInfo ci) {
        // getCompound returns an empty detached compound when ForgeData is missing, so the removes
        // below are then harmless.
        CompoundTag data = tag.getCompound("ForgeData");
        data.remove("NpcSpawnerId");
        data.remove("NpcSpawnerNr");
        data.remove("SymeBexSpawnGroup");
        // Type 10 selects compound entries; each passenger goes through cleanTags again, which
        // fires both injections, so nested passengers are cleaned too.
        for (Tag child : tag.getList("Passengers", 10)) ((ServerCloneController) (Object) this).cleanTags((CompoundTag) child);
    }
}

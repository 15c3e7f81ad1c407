/*
 * Changes spawn type 1 of the spawner job so that one aiUpdateTask spawns an entity for every
 * configured data entry at once. It then waits for that batch to be gone and for SpawnDelayStore's
 * next time before acting again. After a batch has spawned and is gone, the spawner NPC removes
 * itself unless doesntDie is set. aiShouldExecute repeats that removal check while the task is
 * idle, and killed clears the batch flag.
 */
package top.symebex.mixin;

import bin.cnpcplus.spawner.SpawnDelayStore;

import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import noppes.npcs.controllers.data.CloneSpawnData;
import noppes.npcs.roles.JobSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For spawn type 1, spawns every configured entry at once and removes the spawner
 * once its batch is gone and the spawn delay has passed.
 */
@Mixin(value = JobSpawner.class, remap = false)
public class MixinJobSpawnerAllDynamic {

    @Shadow(remap = false)
    private int number;

    /**
     * Set after a batch that spawned at least one entity and cleared by killed; it tells an empty
     * spawned list after a batch apart from one before the first batch.
     */
    @Unique
    private boolean symebex$batchSpawned;

    @Inject(method = "aiUpdateTask", at = @At("HEAD"), cancellable = true)
    private void symebex$spawnAllConfigured(CallbackInfo ci) {
        JobSpawner self = (JobSpawner) (Object) this;
        if (self.npc == null || self.npc.level().isClientSide) return;
        if (self.spawnType != 1) return;
        // Waits until the previous batch is gone and the delay from SpawnDelayStore has passed;
        // the delay cancels too, or the native type-1 spawn would start the batch at once.
        if (!self.spawned.isEmpty()) return;
        if (self.npc.level().getGameTime() < SpawnDelayStore.getNextTime(self)) {
            ci.cancel();
            return;
        }
        // A sorted copy of the keys, so entries spawn in ascending key order.
        TreeSet<Integer> keys = new TreeSet<>(self.data.keySet());
        if (keys.isEmpty()) return;

        if (symebex$batchSpawned && !self.doesntDie) {
            self.npc.remove(Entity.RemovalReason.KILLED);
            ci.cancel();
            return;
        }

        // Set one past the highest key, so data keys 0, 2 and 5 give number 6.
        number = keys.last() + 1;
        for (int key : keys) {
            CloneSpawnData sd = self.data.get(key);
            if (sd == null) continue;
            CompoundTag compound = sd.getCompound();
            // Entries without an entity id in their compound are skipped.
            if (compound == null || !compound.contains("id")) continue;
            ((JobSpawnerInvoker) this).symebex$spawnEntity(compound);
        }

        // The delay starts only if something spawned; otherwise the next tick tries the batch
        // again.
        symebex$batchSpawned = !self.spawned.isEmpty();
        if (symebex$batchSpawned) SpawnDelayStore.batchStarted(self, self.npc.level().getGameTime());
        ci.cancel();
    }

    @Inject(method = "aiShouldExecute", at = @At("RETURN"))
    private void symebex$deathGateWhenIdle(CallbackInfoReturnable<Boolean> cir) {
        JobSpawner self = (JobSpawner) (Object) this;
        if (!symebex$batchSpawned) return;
        if (self.spawnType != 1) return;
        if (self.doesntDie) return;
        if (!self.spawned.isEmpty()) return;
        if (self.data.isEmpty()) return;
        if (self.npc == null || self.npc.level().isClientSide) return;
        // Uses the same conditions as the removal in aiUpdateTask, so removal also happens while
        // the task is not running.
        if (self.npc.level().getGameTime() < SpawnDelayStore.getNextTime(self)) return;
        // An NPC already killed or not alive is left alone rather than removed again.
        if (!self.npc.isKilled() && self.npc.isAlive()) {
            self.npc.remove(Entity.RemovalReason.KILLED);
        }
    }

    @Inject(method = "killed", at = @At("HEAD"))
    private void symebex$clearBatchSpawned(CallbackInfo ci) {
        symebex$batchSpawned = false;
    }
}

/*
 * Keeps every entity of a summoned clone stack, not just the first one, when a CustomNPCs spawner
 * job spawns a clone. Each entity in the stack gets the spawner id, the spawner number and one
 * random group UUID in its persistent data. The first living entity is returned as the spawn,
 * other living ones join the job's spawned list, and non-living ones go into a private list. That
 * list is pruned after each checkSpawns, rebuilt from nearby entities after getNearbySpawned, and
 * emptied after removeAllSpawned.
 */
package top.symebex.mixin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketToolMobSpawner;
import noppes.npcs.roles.JobSpawner;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Preserves non-living clone parts created by the mob spawner and discards them
 * once no living member of their spawn group remains.
 */
@Mixin(value = JobSpawner.class, remap = false)
public abstract class MixinJobSpawnerMounts {

    @Shadow private String id;
    @Shadow private int number;
    @Shadow private void setTarget(LivingEntity entity, LivingEntity target) {}

    /**
     * In memory only and rebuilt from the world by symebex$recoverMounts. Every entry carries a
     * SymeBexSpawnGroup UUID, which the prune step relies on.
     */
    @Unique
    private final List<Entity> symebex$mounts = new ArrayList<>();

    /**
     * Replaces the spawnClone call inside spawnEntity, so spawnEntity receives the primary living
     * entity or null instead of the raw root entity.
     */
    @Redirect(
        method = "spawnEntity(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/world/entity/LivingEntity;",
        at = @At(value = "INVOKE", target = "Lnoppes/npcs/packets/server/SPacketToolMobSpawner;spawnClone(Lnet/minecraft/nbt/CompoundTag;DDDLnet/minecraft/world/level/Level;)Lnet/minecraft/world/entity/Entity;"),
        require = 1
    )
    private Entity symebex$trackWholeSummon(CompoundTag compound, double x, double y, double z, Level world) {
        Entity root = SPacketToolMobSpawner.spawnClone(compound, x, y, z, world);
        if (root == null) return null;

        // The root comes first in this stream, so a living root always becomes the primary.
        List<Entity> all = root.getSelfAndPassengers().toList();
        LivingEntity primary = all.stream().filter(LivingEntity.class::isInstance).map(LivingEntity.class::cast).findFirst().orElse(null);
        // A stack with no living entity is discarded in full and reported as a failed spawn by
        // returning null.
        if (primary == null) {
            all.forEach(Entity::discard);
            return null;
        }

        JobSpawner self = (JobSpawner) (Object) this;
        // One fresh UUID is shared by the whole stack; pruning uses it to tie each non-living part
        // to its living riders.
        UUID group = UUID.randomUUID();
        for (Entity entity : all) {
            CompoundTag tag = entity.getPersistentData();
            tag.putString("NpcSpawnerId", id);
            tag.putInt("NpcSpawnerNr", number);
            tag.putUUID("SymeBexSpawnGroup", group);

            if (entity instanceof LivingEntity living) {
                // The primary is not added to spawned here; it goes back to spawnEntity as the
                // return value.
                if (living != primary) {
                    self.spawned.add(living);
                    setTarget(living, self.npc.getTarget());
                }
                // These settings apply to every NPC clone in the stack, the primary included.
                if (living instanceof EntityNPCInterface clone) {
                    clone.stats.spawnCycle = 4;
                    clone.stats.respawnTime = 0;
                    clone.ais.returnToStart = false;
                }
            } else {
                // Example: a boat carrying two NPCs leaves the boat in this list, the first NPC as
                // the return value and the second NPC in spawned.
                symebex$mounts.add(entity);
            }
        }
        return primary;
    }

    @Inject(method = "checkSpawns", at = @At("RETURN"), require = 1)
    private void symebex$removeOrphanMounts(CallbackInfo ci) {
        // Runs after checkSpawns has finished its own cleanup of the spawned list.
        symebex$pruneMounts(((JobSpawner) (Object) this).spawned);
    }

    @Unique
    private void symebex$pruneMounts(List<LivingEntity> spawned) {
        // Collects the groups that still have at least one living member in the given list.
        HashSet<UUID> groups = new HashSet<>();
        for (LivingEntity living : spawned) {
            CompoundTag tag = living.getPersistentData();
            if (tag.hasUUID("SymeBexSpawnGroup")) groups.add(tag.getUUID("SymeBexSpawnGroup"));
        }
        symebex$mounts.removeIf(mount -> {
            // Parts that are already removed are only dropped from the list, not discarded again.
            if (mount.isRemoved()) return true;
            // Every tracked entry carries the group tag, so this lookup is not expected to miss.
            UUID group = mount.getPersistentData().getUUID("SymeBexSpawnGroup");
            if (groups.contains(group)) return false;
            // A part whose group has no living member left is taken out of the world as well as
            // out of the list.
            mount.discard();
            return true;
        });
    }

    @Inject(method = "getNearbySpawned", at = @At("RETURN"), require = 1)
    private void symebex$recoverMounts(CallbackInfoReturnable<List<LivingEntity>> cir) {
        JobSpawner self = (JobSpawner) (Object) this;
        // Cleared first so the list holds exactly what the scan below finds.
        symebex$mounts.clear();
        // Scans a box 40 blocks larger on each side than the NPC's own bounds; only the spawner id
        // is compared, not the spawner number.
        for (Entity entity : self.npc.level().getEntitiesOfClass(Entity.class, self.npc.getBoundingBox().inflate(40.0))) {
            CompoundTag data = entity.getPersistentData();
            if (!(entity instanceof LivingEntity)
                && !entity.isRemoved()
                && id.equals(data.getString("NpcSpawnerId"))
                && data.hasUUID("SymeBexSpawnGroup")) {
                symebex$mounts.add(entity);
            }
        }
        // Prunes against the list getNearbySpawned returned, not against the job's spawned field.
        symebex$pruneMounts(cir.getReturnValue());
    }

    @Inject(method = "removeAllSpawned", at = @At("RETURN"), require = 1)
    private void symebex$removeMounts(CallbackInfo ci) {
        // Discards every tracked part, whatever its group, then empties the list.
        symebex$mounts.forEach(Entity::discard);
        symebex$mounts.clear();
    }
}

// Stand-in for the NPC mod's JobSpawner: only what this project uses.
package noppes.npcs.roles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import noppes.npcs.controllers.data.CloneSpawnData;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.server.SPacketToolMobSpawner;

// Summons cloned entities while the npc fights; slot numbers order the spawns.
public class JobSpawner extends JobInterface {
    public HashMap<Integer, CloneSpawnData> data = new HashMap<>();
    public List<LivingEntity> spawned = new ArrayList<>();
    // 0 one after another, 1 all at once, 2 random.
    public int spawnType;
    public boolean doesntDie;
    public boolean despawnOnTargetLost = true;
    public int xOffset;
    public int yOffset;
    public int zOffset;
    private String id = UUID.randomUUID().toString();
    private int number;
    private LivingEntity target;

    public JobSpawner(EntityNPCInterface npc) {
        super(npc, 6);
    }

    @Override
    public CompoundTag save(CompoundTag compound) {
        ListTag list = new ListTag();
        for (int slot : new TreeSet<>(data.keySet())) {
            CloneSpawnData spawn = data.get(slot);
            CompoundTag entry = new CompoundTag();
            entry.putInt("Slot", slot);
            entry.putInt("Tab", spawn.tab);
            entry.putString("Name", spawn.name);
            list.add(entry);
        }
        compound.put("SpawnerData", list);
        compound.putString("SpawnerId", id);
        compound.putInt("SpawnerType", spawnType);
        compound.putBoolean("SpawnerDoesntDie", doesntDie);
        compound.putBoolean("DespawnOnTargetLost", despawnOnTargetLost);
        compound.putIntArray("SpawnerOffset", new int[] {xOffset, yOffset, zOffset});
        return compound;
    }

    @Override
    public void load(CompoundTag compound) {
        data = new HashMap<>();
        ListTag list = compound.getList("SpawnerData", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            data.put(entry.getInt("Slot"), new CloneSpawnData(entry.getInt("Tab"), entry.getString("Name")));
        }
        if (compound.contains("SpawnerId")) {
            id = compound.getString("SpawnerId");
        }
        spawnType = compound.getInt("SpawnerType");
        doesntDie = compound.getBoolean("SpawnerDoesntDie");
        despawnOnTargetLost = !compound.contains("DespawnOnTargetLost") || compound.getBoolean("DespawnOnTargetLost");
        int[] offset = compound.getIntArray("SpawnerOffset");
        if (offset.length == 3) {
            xOffset = offset[0];
            yOffset = offset[1];
            zOffset = offset[2];
        }
    }

    public void setJobCompound(int slot, int tab, String name) {
        if (name == null || name.isEmpty()) {
            data.remove(slot);
        } else {
            data.put(slot, new CloneSpawnData(tab, name));
        }
    }

    public void remove(int slot) {
        data.remove(slot);
    }

    @Override
    public boolean aiShouldExecute() {
        if (data.isEmpty() || npc.isKilled() || npc.level().isClientSide) {
            return false;
        }
        target = npc.getTarget();
        if (spawned.isEmpty() && npc.tickCount % 30 == 1) {
            spawned = getNearbySpawned();
        }
        if (npc.tickCount % 20 == 0) {
            checkSpawns();
        }
        return target != null && target.isAlive();
    }

    @Override
    public void aiUpdateTask() {
        checkSpawns();
        if (!spawned.isEmpty()) {
            return;
        }
        if (spawnType == 1) {
            for (int slot : new TreeSet<>(data.keySet())) {
                number = slot;
                spawnSlot(slot);
            }
            return;
        }
        Integer slot = nextSlot();
        if (slot == null) {
            if (!doesntDie) {
                npc.remove(Entity.RemovalReason.KILLED);
            }
            return;
        }
        number = slot;
        spawnSlot(slot);
    }

    private Integer nextSlot() {
        if (spawnType == 2) {
            List<Integer> slots = new ArrayList<>(data.keySet());
            return slots.isEmpty() ? null : slots.get(npc.getRandom().nextInt(slots.size()));
        }
        return new TreeSet<>(data.keySet()).higher(number);
    }

    private void spawnSlot(int slot) {
        CloneSpawnData spawn = data.get(slot);
        CompoundTag compound = spawn == null ? null : spawn.getCompound();
        if (compound != null && compound.contains("id")) {
            spawnEntity(compound);
        }
    }

    private LivingEntity spawnEntity(CompoundTag compound) {
        double x = npc.getX() + xOffset - 0.5 + npc.getRandom().nextFloat();
        double y = npc.getY() + yOffset;
        double z = npc.getZ() + zOffset - 0.5 + npc.getRandom().nextFloat();
        Entity entity = SPacketToolMobSpawner.spawnClone(compound, x, y, z, npc.level());
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        CompoundTag persistent = living.getPersistentData();
        persistent.putString("NpcSpawnerId", id);
        persistent.putInt("NpcSpawnerNr", number);
        setTarget(living, npc.getTarget());
        living.setPos(x, y, z);
        if (living instanceof EntityNPCInterface clone) {
            clone.stats.spawnCycle = 4;
            clone.stats.respawnTime = 0;
            clone.ais.returnToStart = false;
        }
        spawned.add(living);
        return living;
    }

    private void setTarget(LivingEntity entity, LivingEntity target) {
        if (entity instanceof Mob mob) {
            mob.setTarget(target);
        }
    }

    // Drops spawns that died, left or lost their fight.
    private void checkSpawns() {
        List<LivingEntity> alive = new ArrayList<>();
        for (LivingEntity entity : spawned) {
            if (entity.isRemoved() || !entity.isAlive() || entity.distanceToSqr(npc) > 60 * 60) {
                continue;
            }
            if (entity instanceof Mob mob && mob.getTarget() == null && target != null) {
                setTarget(mob, target);
            } else if (despawnOnTargetLost && target == null && entity instanceof Mob mob && mob.getTarget() == null) {
                entity.discard();
                continue;
            }
            alive.add(entity);
        }
        spawned = alive;
    }

    private List<LivingEntity> getNearbySpawned() {
        List<LivingEntity> list = new ArrayList<>();
        for (LivingEntity entity : npc.level().getEntitiesOfClass(LivingEntity.class, npc.getBoundingBox().inflate(40.0))) {
            if (!entity.isRemoved() && entity.isAlive() && id.equals(entity.getPersistentData().getString("NpcSpawnerId"))) {
                list.add(entity);
            }
        }
        return list;
    }

    private void removeAllSpawned() {
        for (LivingEntity entity : spawned) {
            entity.discard();
        }
        spawned = new ArrayList<>();
    }

    @Override
    public void killed() {
        removeAllSpawned();
        reset();
    }

    @Override
    public void delete() {
        removeAllSpawned();
    }

    @Override
    public void reset() {
        number = 0;
        target = null;
        if (npc.level() != null && !npc.level().isClientSide) {
            spawned = getNearbySpawned();
        }
    }
}

// Stand-in for Minecraft's ServerLevel: only what this project uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;
    private boolean noSave;

    // Saved data of the overworld goes to <world>/data, other dimensions to <world>/dimensions/<ns>/<path>/data.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        // The Nether and the End also go under dimensions here, whereas Minecraft keeps them in
        // DIM-1 and DIM1 under the root.
        java.nio.file.Path folder = dimension == Level.OVERWORLD
                ? server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                : server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                    .resolve("dimensions").resolve(dimension.location().getNamespace()).resolve(dimension.location().getPath());
        this.dataStorage = new DimensionDataStorage(folder.resolve("data").toFile(), null, server.registryAccess());
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    /**
     * This is fixed at zero rather than taken from the world options.
     */
    public long getSeed() {
        return 0L;
    }

    // Entities
    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() {
        return (List<ServerPlayer>) super.players();
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (predicate.test(player)) found.add(player);
        }
        return found;
    }

    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> players = getPlayers(ServerPlayer::isAlive);
        return players.isEmpty() ? null : players.get(random.nextInt(players.size()));
    }

    public Entity getEntity(UUID uuid) {
        return getEntityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return allEntities();
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : allEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) found.add(cast);
        }
        return found;
    }

    public boolean addWithUUID(Entity entity) {
        return addFreshEntity(entity);
    }

    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void addRespawnedPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        if (player.level() == this && getEntity(player.getUUID()) == player) player.remove(reason);
    }

    // One game tick: time, block entities, then every entity that rides nothing (riders tick after their vehicle).
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DAYLIGHT)) dayTime++;
        // Block entities tick before entities here, whereas Minecraft ticks them after; weather,
        // chunks and scheduled ticks are not run.
        tickBlockEntities();
        for (Entity entity : allEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickNonPassenger(entity);
        }
    }

    public void tickNonPassenger(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        for (Entity passenger : entity.getPassengers()) tickPassenger(entity, passenger);
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
            passenger.stopRiding();
            return;
        }
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        passenger.rideTick();
        for (Entity rider : passenger.getPassengers()) tickPassenger(passenger, rider);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Only the range test is kept, measured from the player's own position, whereas Minecraft
        // measures from the centre of the player's block and sends a particle packet when in
        // range.
        if (player.level() != this) return false;
        double range = longDistance ? 512.0 : 32.0;
        return player.distanceToSqr(x, y, z) < range * range;
    }

    public boolean noSave() {
        return noSave;
    }

    public void setNoSave(boolean noSave) {
        this.noSave = noSave;
    }

    public void save(Object progressListener, boolean flush, boolean skipSave) {
        // Only the saved-data storage is written and flush is ignored; Minecraft also saves level
        // data, chunks and entities.
        if (!skipSave) dataStorage.save();
    }
}

// Stand-in for Minecraft's Entity: only what this project uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder, CommandSource, noppes.npcs.entity.data.IEntityPersistentData {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final AABB INITIAL_AABB = new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    public boolean blocksBuilding;
    private final List<Entity> passengers = new ArrayList<>();
    protected int boardingCooldown;
    private Entity vehicle;
    private Level level;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb = INITIAL_AABB;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;
    private RemovalReason removalReason;
    public float walkDistO;
    public float walkDist;
    public float moveDist;
    public float fallDistance;
    public double xOld;
    public double yOld;
    public double zOld;
    public boolean noPhysics;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    private int remainingFireTicks = -1;
    protected boolean wasTouchingWater;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private boolean invulnerable;
    private final Set<String> tags = new HashSet<>();
    private EntityDimensions dimensions;
    private float eyeHeight;
    /**
     * Pose, custom name, air and the silent, no-gravity, glowing, invisible, sneaking, sprinting
     * and swimming flags are plain fields here, whereas Minecraft keeps them in synced entity
     * data, so they never appear in entityData and are not sent to clients.
     */
    private Pose pose = Pose.STANDING;
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean noGravity;
    private boolean glowing;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean swimming;
    private int airSupply = 300;
    private int portalCooldown;
    private EntityInLevelCallback levelCallback = EntityInLevelCallback.NULL;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.setPos(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // Identity
    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getStringUUID() {
        return stringUUID;
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    // NeoForge: free-form data saved with the entity.
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // Level
    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Level getCommandSenderWorld() {
        return level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public void setLevelCallback(EntityInLevelCallback callback) {
        this.levelCallback = callback;
    }

    // Removal
    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void onClientRemoval() {
    }

    public void onRemovedFromLevel() {
    }

    public void onAddedToLevel() {
    }

    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        getPassengers().forEach(Entity::stopRiding);
        levelCallback.onRemove(reason);
        onRemovedFromLevel();
    }

    public void unsetRemoved() {
        removalReason = null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && (!isVehicle() || !hasExactlyOnePlayerPassenger());
    }

    public boolean hasExactlyOnePlayerPassenger() {
        return passengers.size() == 1 && passengers.get(0) instanceof Player;
    }

    // Position and rotation
    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getX(double scale) {
        return position.x + getBbWidth() * scale;
    }

    public double getY(double scale) {
        return position.y + getBbHeight() * scale;
    }

    public double getZ(double scale) {
        return position.z + getBbWidth() * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return blockPosition.getX();
    }

    public int getBlockY() {
        return blockPosition.getY();
    }

    public int getBlockZ() {
        return blockPosition.getZ();
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = xo + (getX() - xo) * partialTick;
        double y = yo + (getY() - yo) * partialTick + eyeHeight;
        double z = zo + (getZ() - zo) * partialTick;
        return new Vec3(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
            levelCallback.onMove();
        }
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Math.max(-90.0F, Math.min(90.0F, xRot)) % 360.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /**
     * Unlike Minecraft, which clamps x and z to about plus or minus 3.0E7 here, this stores any
     * coordinates as given.
     */
    public void absMoveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        xOld = x;
        yOld = y;
        zOld = z;
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(BlockPos pos, float yRot, float xRot) {
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        xOld = x;
        yOld = y;
        zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
        setBoundingBox(makeBoundingBox());
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /**
     * Passengers are not moved along with this entity here, unlike Minecraft's server-side
     * teleport, which repositions them.
     */
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    /**
     * Unlike Minecraft, the pitch is not clamped to -90..90 before moving and passengers are not
     * moved with the entity.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != this.level) {
            Entity moved = changeDimension(new DimensionTransition(level, new Vec3(x, y, z), getDeltaMovement(), yRot, xRot, DimensionTransition.DO_NOTHING));
            return moved != null;
        }
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        return true;
    }

    public void teleportRelative(double dx, double dy, double dz) {
        teleportTo(getX() + dx, getY() + dy, getZ() + dz);
    }

    // Moves this entity into the transition's level; a plain version that keeps the same object.
    public Entity changeDimension(DimensionTransition transition) {
        Level target = transition.newLevel();
        if (target == null || isRemoved()) return null;
        if (target != level) {
            stopRiding();
            ejectPassengers();
            levelCallback.onRemove(RemovalReason.CHANGED_DIMENSION);
            levelCallback = EntityInLevelCallback.NULL;
            this.level = target;
            this.removalReason = null;
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
            target.addFreshEntity(this);
        } else {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            setDeltaMovement(transition.speed());
        }
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive() && !isVehicle();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(getDeltaMovement().add(motion));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        hasImpulse = true;
    }

    public boolean hasImpulse;

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            double len = Math.sqrt(max);
            dx = dx / len * Math.min(1.0, 1.0 / len) * 0.05;
            dz = dz / len * Math.min(1.0, 1.0 / len) * 0.05;
            if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
        }
    }

    // Plain movement with no block collision: shifts the position by the motion.
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics || motion.lengthSqr() > 0) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        }
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getVisualRotationYInDegrees() {
        return getYRot();
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : yRotO + (getYRot() - yRotO) * partialTick;
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : xRotO + (getXRot() - xRotO) * partialTick;
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec2 getRotationVector() {
        return new Vec2(getXRot(), getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * ((float) Math.PI / 180F);
        float y = -yRot * ((float) Math.PI / 180F);
        float cy = (float) Math.cos(y), sy = (float) Math.sin(y);
        float cx = (float) Math.cos(x), sx = (float) Math.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    // Size and bounding box
    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB box) {
        this.bb = box;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions old = dimensions;
        EntityDimensions now = getDimensions(getPose());
        this.dimensions = now;
        this.eyeHeight = now.eyeHeight();
        setBoundingBox(makeBoundingBox());
        if (now.width() != old.width() || now.height() != old.height()) onDimensionsChanged(old, now);
    }

    protected void onDimensionsChanged(EntityDimensions oldDimensions, EntityDimensions newDimensions) {
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public final float getEyeHeight() {
        return eyeHeight;
    }

    public final float getEyeHeight(Pose pose) {
        return getDimensions(pose).eyeHeight();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        if (this.pose != pose) {
            this.pose = pose;
            refreshDimensions();
        }
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    // Flags
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public boolean isDescending() {
        return isShiftKeyDown();
    }

    public boolean isDiscrete() {
        return isShiftKeyDown();
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /**
     * The player argument is ignored here; Minecraft lets spectators and teammates who can see
     * invisible friends see this entity.
     */
    public boolean isInvisibleTo(Player player) {
        return isInvisible();
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public boolean hasGlowingTag() {
        return glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /**
     * Unlike Minecraft, fire-immune entities are not protected from fire damage here, and only the
     * out-of-world type, not every type that bypasses invulnerability, gets past the invulnerable
     * flag.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.isCreativePlayer()
                && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) {
        return false;
    }

    public boolean fireImmune() {
        return getType().fireImmune();
    }

    public boolean isOnFire() {
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    /**
     * These checks read only the water flag: rain and bubble columns count for nothing, and being
     * underwater or in lava is never reported, unlike in Minecraft.
     */
    public boolean isInWaterOrRain() {
        return isInWater();
    }

    public boolean isInWaterOrBubble() {
        return isInWater();
    }

    public boolean isUnderWater() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getPortalCooldown() {
        return portalCooldown;
    }

    public void setPortalCooldown(int cooldown) {
        this.portalCooldown = cooldown;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /**
     * Always false here; Minecraft decides alliance by scoreboard team.
     */
    public boolean isAlliedTo(Entity other) {
        return false;
    }

    // Ticking
    public void tick() {
        baseTick();
    }

    /**
     * Unlike Minecraft's, this tick only counts timers down: burning deals no damage, and there
     * are no water, lava, portal or out-of-world checks.
     */
    public void baseTick() {
        walkDistO = walkDist;
        xRotO = getXRot();
        yRotO = getYRot();
        if (boardingCooldown > 0) boardingCooldown--;
        if (remainingFireTicks > 0 && !level.isClientSide) remainingFireTicks--;
        if (portalCooldown > 0) portalCooldown--;
        if (invulnerableTime > 0) invulnerableTime--;
        firstTick = false;
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // Damage
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public void playerTouch(Player player) {
    }

    protected void markHurt() {
        hurtMarked = true;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    // Riding
    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasControllingPassenger() {
        return getControllingPassenger() != null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) root = root.getVehicle();
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    public Stream<Entity> getPassengersAndSelf() {
        return Stream.concat(passengers.stream().flatMap(Entity::getPassengersAndSelf), Stream.of(this));
    }

    public Iterable<Entity> getIndirectPassengers() {
        return getSelfAndPassengers().skip(1).toList();
    }

    public boolean hasIndirectPassenger(Entity entity) {
        return getSelfAndPassengers().skip(1).anyMatch(e -> e == entity);
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v.vehicle == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        this.vehicle.addPassenger(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !isShiftKeyDown() && boardingCooldown <= 0;
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) passengers.get(i).stopRiding();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void stopRiding() {
        removeVehicle();
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        // Always appends; Minecraft on the server puts a player passenger first when the current
        // first passenger is not a player.
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this) throw new IllegalStateException("Use x.stopRiding(y), not y.removePassenger(x)");
        passengers.remove(passenger);
        passenger.boardingCooldown = 60;
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    /**
     * The rider is set on top of the bounding box with no attachment offsets, unlike Minecraft,
     * which uses the vehicle's and passenger's attachment points.
     */
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) {
            passenger.setPos(getX(), getY() + getBbHeight(), getZ());
        }
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return new Vec3(getX(), getY() + getBbHeight(), getZ());
    }

    // Names
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    /**
     * Returns the bare name; Minecraft's version adds team formatting and a hover event.
     */
    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // Distances
    public float distanceTo(Entity other) {
        double dx = getX() - other.getX(), dy = getY() - other.getY(), dz = getZ() - other.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // Commands and messages
    @Override
    public void sendSystemMessage(Component message) {
    }

    /**
     * Minecraft's entity takes success output when the command-feedback game rule is on, and
     * always accepts failures and informs admins; this stub returns false for all three, so such
     * output is dropped.
     */
    @Override
    public boolean acceptsSuccess() {
        return false;
    }

    @Override
    public boolean acceptsFailure() {
        return false;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(),
                level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }

    /**
     * Plays nothing here, while Minecraft plays the sound through the level unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        return spawnAtLocation(new ItemStack(item), 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // Saving
    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public boolean save(CompoundTag tag) {
        return !isPassenger() && saveAsPassenger(tag);
    }

    protected final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(getType());
        return getType().canSerialize() && key != null ? key.toString() : null;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        Entity root = vehicle == null ? this : getRootVehicle();
        // Minecraft takes x and z from the direct vehicle, this from the root vehicle, so the two
        // differ only for an entity riding a rider.
        tag.put("Pos", newDoubleList(root == this ? getX() : root.getX(), getY(), root == this ? getZ() : root.getZ()));
        Vec3 motion = getDeltaMovement();
        tag.put("Motion", newDoubleList(motion.x, motion.y, motion.z));
        tag.put("Rotation", newFloatList(getYRot(), getXRot()));
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) getAirSupply());
        tag.putBoolean("OnGround", onGround());
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("PortalCooldown", portalCooldown);
        tag.putUUID("UUID", getUUID());
        // The name is saved as its plain string rather than as serialized component JSON as in
        // Minecraft, so styling is lost, and load reads it back as a literal.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag list = new ListTag();
            for (Entity passenger : passengers) {
                CompoundTag passengerTag = new CompoundTag();
                if (passenger.saveAsPassenger(passengerTag)) list.add(passengerTag);
            }
            if (!list.isEmpty()) tag.put("Passengers", list);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Unlike Minecraft, which zeroes any motion component above 10 in size, motion is loaded
        // as stored.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) {
            // Only y is clamped, to plus or minus 2.0E7; Minecraft also clamps x and z to about
            // plus or minus 3.0E7 and throws on a non-finite position or rotation.
            setPosRaw(pos.getDouble(0), Math.max(-2.0E7, Math.min(2.0E7, pos.getDouble(1))), pos.getDouble(2));
        }
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        setOldPosAndRot();
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) setAirSupply(tag.getShort("Air"));
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        portalCooldown = tag.getInt("PortalCooldown");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        customName = tag.contains("CustomName", Tag.TAG_STRING) ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        tags.clear();
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(list.size(), 1024); i++) tags.add(list.getString(i));
        }
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
        setPos(getX(), getY(), getZ());
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    protected ListTag newFloatList(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    @Override
    public String toString() {
        String levelName = level == null ? "~NULL~" : level.toString();
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", l='" + levelName + "', x="
                + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity e && e.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL
    }
}

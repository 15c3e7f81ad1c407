// Stand-in for the NPC mod's EntityNPCInterface: only what this project uses.
package noppes.npcs.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import noppes.npcs.CombatHandler;
import noppes.npcs.EventHooks;
import noppes.npcs.ai.EntityAILook;
import noppes.npcs.ai.NpcGroundPathNavigator;
import noppes.npcs.ai.selector.NPCAttackSelector;
import noppes.npcs.ai.target.NpcNearestAttackableTargetGoal;
import noppes.npcs.api.entity.ICustomNpc;
import noppes.npcs.api.wrapper.NPCWrapper;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.LinkedNpcController;
import noppes.npcs.controllers.data.DataTransform;
import noppes.npcs.controllers.data.Dialog;
import noppes.npcs.controllers.data.DialogOption;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.Line;
import noppes.npcs.entity.data.DataAI;
import noppes.npcs.entity.data.DataAdvanced;
import noppes.npcs.entity.data.DataDisplay;
import noppes.npcs.entity.data.DataInventory;
import noppes.npcs.entity.data.DataScript;
import noppes.npcs.entity.data.DataStats;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.client.PacketChatBubble;
import noppes.npcs.roles.JobInterface;
import noppes.npcs.roles.RoleFollower;
import noppes.npcs.roles.RoleInterface;

public abstract class EntityNPCInterface extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> Walking =
            SynchedEntityData.defineId(EntityNPCInterface.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Attacking =
            SynchedEntityData.defineId(EntityNPCInterface.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> Interacting =
            SynchedEntityData.defineId(EntityNPCInterface.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IsDead =
            SynchedEntityData.defineId(EntityNPCInterface.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> Animation =
            SynchedEntityData.defineId(EntityNPCInterface.class, EntityDataSerializers.INT);

    public ICustomNpc<?> wrappedNPC;
    public DataDisplay display;
    public DataStats stats;
    public DataAI ais;
    public DataAdvanced advanced;
    public DataInventory inventory;
    public DataScript script;
    public DataTransform transform;
    public RoleInterface role;
    public JobInterface job;
    public HashMap<Integer, DialogOption> dialogs = new HashMap<>();
    public LinkedNpcController.LinkedData linkedData;
    public CombatHandler combatHandler;
    public ServerBossEvent bossInfo;
    public Faction faction;
    public HashSet<Integer> tracking = new HashSet<>();
    public boolean updateClient;
    public boolean updateAI;
    public long killedtime;
    public int currentAnimation;
    // The skin texture resolved on the client.
    public ResourceLocation textureLocation;
    private int factionId = -1;
    private NPCAttackSelector attackSelector;
    private EntityAILook lookGoal;

    public EntityNPCInterface(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        wrappedNPC = new NPCWrapper<>(this);
        display = new DataDisplay(this);
        stats = new DataStats(this);
        ais = new DataAI(this);
        advanced = new DataAdvanced(this);
        inventory = new DataInventory(this);
        script = new DataScript(this);
        transform = new DataTransform(this);
        role = new RoleInterface(this, 0);
        job = new JobInterface(this, 0);
        combatHandler = new CombatHandler(this);
        bossInfo = new ServerBossEvent(display.getName() == null ? Component.empty() : Component.literal(display.getName()),
                net.minecraft.world.BossEvent.BossBarColor.PURPLE, net.minecraft.world.BossEvent.BossBarOverlay.PROGRESS);
        bossInfo.setVisible(false);
        updateAttributes();
        setHealth(getMaxHealth());
        updateTasks();
    }

    // NPCs walk with the NPC mod's own ground navigator.
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new NpcGroundPathNavigator(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(Walking, false);
        builder.define(Attacking, false);
        builder.define(Interacting, false);
        builder.define(IsDead, false);
        builder.define(Animation, 0);
    }

    // Rebuilds the goals from the ai settings.
    public void updateTasks() {
        if (level() == null || level().isClientSide) {
            return;
        }
        goalSelector.removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        attackSelector = new NPCAttackSelector(this);
        lookGoal = new EntityAILook(this);
        goalSelector.addGoal(10, lookGoal);
        targetSelector.addGoal(2, new NpcNearestAttackableTargetGoal<>(this, LivingEntity.class, 4,
                ais.directLOS, false, attackSelector));
        updateAI = false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            if (updateAI) {
                updateTasks();
            }
            onCollide();
            EventHooks.onNPCTick(this);
            if (role != null && role.aiShouldExecute()) {
                role.aiUpdateTask();
            }
            if (job != null && job.aiShouldExecute()) {
                job.aiUpdateTask();
            }
            entityData.set(Walking, !getNavigation().isDone());
            entityData.set(Attacking, getTarget() != null);
            if (updateClient) {
                updateClient();
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
    }

    // The NPC takes a player's interaction for itself (its dialog, role or job).
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // This stub ignores the player and hand and starts nothing: it only reports success on
        // both sides. The NPC mod instead handles the click by opening the NPC's dialog or running
        // its role or job interaction.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // Looks at entities pushing into the npc.
    public void onCollide() {
        if (!isAlive() || tickCount % 4 != 0 || level().isClientSide) {
            return;
        }
        List<Entity> list = level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0));
        for (Entity entity : list) {
            if (entity.isAlive() && entity.isPushable() && !isKilled()) {
                entity.push(this);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isKilled() || stats.immuneTo(source)) {
            return false;
        }
        amount = stats.resistances.applyResistance(source, amount);
        Entity attacker = source.getEntity();
        boolean result = super.hurt(source, amount);
        if (result && attacker instanceof LivingEntity living && living != this) {
            combatHandler.damage(living, amount);
            onAttack(living);
        }
        return result;
    }

    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        super.actuallyHurt(source, amount);
    }

    // Reacts to being attacked by the given entity.
    public void onAttack(LivingEntity entity) {
        if (entity == null || entity == this || isAttacking() || ais.onAttack == 3) {
            return;
        }
        setTarget(entity);
    }

    @Override
    public void setTarget(LivingEntity target) {
        super.setTarget(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        float damage = stats.melee.getStrength();
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit && target instanceof LivingEntity living) {
            if (stats.melee.getKnockback() > 0) {
                living.knockback(stats.melee.getKnockback() * 0.5F,
                        Math.sin(getYRot() * Math.PI / 180.0), -Math.cos(getYRot() * Math.PI / 180.0));
            }
            if (stats.melee.getEffectType() != 0) {
                stats.melee.applyEffect(living);
            }
        }
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        setSprinting(false);
        getNavigation().stop();
        if (!level().isClientSide) {
            Entity attacker = source.getEntity();
            advanced.playSound(3, 1.0F, 1.0F);
            if (attacker instanceof Player player) {
                say(player, advanced.getKilledLine());
            }
            if (stats.spawnCycle == 3 || stats.spawnCycle == 4) {
                super.die(source);
                remove(RemovalReason.KILLED);
                return;
            }
            killedtime = System.currentTimeMillis() + Math.max(0, stats.respawnTime) * 1000L;
            entityData.set(IsDead, true);
            role.killed();
            job.killed();
            setHealth(0.0F);
        }
    }

    @Override
    protected void tickDeath() {
        if (stats.spawnCycle == 3 || stats.spawnCycle == 4) {
            super.tickDeath();
            return;
        }
        ++deathTime;
        if (level().isClientSide) {
            return;
        }
        if (stats.hideKilledBody && deathTime > 20) {
            setInvisible(true);
        }
        if (killedtime > 0 && System.currentTimeMillis() >= killedtime && stats.canRespawnNow(level())) {
            reset();
        }
    }

    // Puts the stats' values on the entity attributes.
    public void updateAttributes() {
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.setBaseValue(stats.maxHealth);
        }
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.setBaseValue(0.1 * ais.getWalkingSpeed() / 5.0);
        }
        AttributeInstance follow = getAttribute(Attributes.FOLLOW_RANGE);
        if (follow != null) {
            follow.setBaseValue(stats.aggroRange);
        }
    }

    public boolean isKilled() {
        return entityData.get(IsDead) || !isAlive();
    }

    // Brings the npc back to its start state after a death or an editor reset.
    public void reset() {
        hurtTime = 0;
        deathTime = 0;
        killedtime = 0;
        setInvisible(false);
        entityData.set(IsDead, false);
        updateAttributes();
        setHealth(getMaxHealth());
        setTarget(null);
        combatHandler.reset();
        getNavigation().stop();
        double x = getStartXPos();
        double y = getStartYPos();
        double z = getStartZPos();
        moveTo(x, y, z, ais.orientation, 0.0F);
        yHeadRot = ais.orientation;
        role.reset();
        job.reset();
        updateTasks();
        updateClient = true;
        MinecraftServer server = getServer();
        if (server != null) {
            tracking.clear();
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level() == level() && display.isVisibleTo(player)) {
                    tracking.add(player.getId());
                }
            }
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide && reason == RemovalReason.KILLED) {
            role.killed();
            job.killed();
        }
        super.remove(reason);
    }

    // Removes the npc for good (editor delete).
    public void delete() {
        role.delete();
        job.delete();
        discard();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        tracking.add(player.getId());
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        tracking.remove(player.getId());
    }

    /**
     * Here the method only clears the updateClient flag that tick() checks, so a reset or other
     * change marked for clients is never sent. In the NPC mod this call sends the NPC's data to
     * nearby clients.
     */
    public void updateClient() {
        updateClient = false;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        if (display == null) {
            return super.getDefaultDimensions(pose);
        }
        float scale = display.getSize() / 5.0F;
        return EntityDimensions.scalable(0.6F * scale, 1.8F * scale);
    }

    public Dialog getDialog(Player player) {
        for (DialogOption option : dialogs.values()) {
            if (option == null || !option.hasDialog()) {
                continue;
            }
            Dialog dialog = option.getDialog();
            if (dialog != null && dialog.availability.isAvailable(player)) {
                return dialog;
            }
        }
        return null;
    }

    // Shows a line to one player as chat bubble.
    public void say(Player player, Line line) {
        if (line == null || player == null || line.getText() == null) {
            return;
        }
        if (line.getSound() != null && !line.getSound().isEmpty()) {
            ResourceLocation sound = ResourceLocation.tryParse(line.getSound());
            if (sound != null) {
                level().playSound(null, getX(), getY(), getZ(), SoundEvent.createVariableRangeEvent(sound),
                        SoundSource.VOICE, 1.0F, 1.0F);
            }
        }
        if (!line.getText().isEmpty() && player instanceof ServerPlayer serverPlayer) {
            Packets.send(serverPlayer, new PacketChatBubble(getId(), Component.translatable(line.getText()), line.getShowText()));
        }
    }

    // Shows a line to everyone around.
    public void saySurrounding(Line line) {
        if (line == null || level().isClientSide) {
            return;
        }
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(20.0))) {
            say(player, line);
        }
    }

    public boolean isAttacking() {
        return entityData.get(Attacking);
    }

    public boolean isInteracting() {
        return entityData.get(Interacting);
    }

    public boolean isWalking() {
        return entityData.get(Walking);
    }

    public boolean isClientSide() {
        return level() == null || level().isClientSide;
    }

    public boolean isFollower() {
        return role instanceof RoleFollower follower && follower.isFollowing();
    }

    public LivingEntity getOwner() {
        if (role instanceof RoleFollower follower) {
            return follower.getOwner();
        }
        return null;
    }

    public boolean isInRange(Entity entity, double range) {
        return distanceToSqr(entity) <= range * range;
    }

    public void setCurrentAnimation(int animation) {
        currentAnimation = animation;
        entityData.set(Animation, animation);
    }

    public Faction getFaction() {
        if (faction == null || faction.id != factionId) {
            faction = FactionController.instance.getFaction(factionId);
        }
        return faction;
    }

    public void setFaction(int id) {
        factionId = id;
        faction = null;
    }

    public int getFactionId() {
        return factionId;
    }

    public double getStartXPos() {
        return ais.startPos().getX() + 0.5;
    }

    public double getStartYPos() {
        return ais.startPos().getY();
    }

    public double getStartZPos() {
        return ais.startPos().getZ() + 0.5;
    }

    // Settings that travel with a spawn packet.
    public CompoundTag writeSpawnData() {
        CompoundTag compound = new CompoundTag();
        display.save(compound);
        compound.putInt("MaxHealth", stats.maxHealth);
        compound.put("Armor", inventory.saveArmor());
        compound.put("Weapons", inventory.saveWeapons());
        compound.putInt("Speed", ais.getWalkingSpeed());
        compound.putBoolean("DeadBody", stats.hideKilledBody);
        compound.putInt("StandingState", ais.getStandingType());
        compound.putInt("MovingState", ais.getMovingType());
        compound.putInt("Orientation", ais.orientation);
        compound.putFloat("latestScale", display.getSize());
        compound.putInt("Role", role.getType());
        compound.putInt("Job", job.getType());
        if (job.getType() != 0) {
            compound.put("JobData", job.save(new CompoundTag()));
        }
        if (role.getType() != 0) {
            compound.put("RoleData", role.save(new CompoundTag()));
        }
        compound.putInt("MovementType", ais.movementType);
        compound.putInt("Animation", ais.animationType);
        compound.putUUID("UUID", getUUID());
        return compound;
    }

    public void readSpawnData(CompoundTag compound) {
        stats.maxHealth = compound.getInt("MaxHealth");
        ais.setWalkingSpeed(compound.getInt("Speed"));
        stats.hideKilledBody = compound.getBoolean("DeadBody");
        ais.setStandingType(compound.getInt("StandingState"));
        ais.setMovingType(compound.getInt("MovingState"));
        ais.orientation = compound.getInt("Orientation");
        inventory.loadArmor(compound.getCompound("Armor"));
        inventory.loadWeapons(compound.getCompound("Weapons"));
        advanced.setRole(compound.getInt("Role"));
        advanced.setJob(compound.getInt("Job"));
        if (compound.contains("RoleData")) {
            role.load(compound.getCompound("RoleData"));
        }
        if (compound.contains("JobData")) {
            job.load(compound.getCompound("JobData"));
        }
        ais.movementType = compound.getInt("MovementType");
        ais.animationType = compound.getInt("Animation");
        display.readToNBT(compound);
        updateAttributes();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        display.save(compound);
        stats.save(compound);
        ais.save(compound);
        script.save(compound);
        transform.save(compound);
        advanced.save(compound);
        inventory.save(compound);
        compound.putInt("FactionID", factionId);
        compound.putLong("KilledTime", killedtime);
        compound.putBoolean("IsDead", entityData.get(IsDead));
        compound.putInt("CurrentAnimation", currentAnimation);
        compound.putInt("Role", role.getType());
        compound.putInt("Job", job.getType());
        compound.put("RoleData", role.save(new CompoundTag()));
        compound.put("JobData", job.save(new CompoundTag()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        display.readToNBT(compound);
        stats.readToNBT(compound);
        ais.readToNBT(compound);
        script.load(compound);
        transform.readToNBT(compound);
        advanced.readToNBT(compound);
        inventory.load(compound);
        factionId = compound.contains("FactionID") ? compound.getInt("FactionID") : -1;
        faction = null;
        killedtime = compound.getLong("KilledTime");
        entityData.set(IsDead, compound.getBoolean("IsDead"));
        setCurrentAnimation(compound.getInt("CurrentAnimation"));
        advanced.setRole(compound.getInt("Role"));
        advanced.setJob(compound.getInt("Job"));
        role.load(compound.getCompound("RoleData"));
        job.load(compound.getCompound("JobData"));
        updateAttributes();
        updateTasks();
    }

    public UUID getNpcUUID() {
        return getUUID();
    }
}

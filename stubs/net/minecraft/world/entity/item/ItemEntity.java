// Stand-in for Minecraft's ItemEntity: only what this project uses.
package net.minecraft.world.entity.item;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity implements TraceableEntity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;
    private Entity cachedThrower;
    private UUID target;
    public final float bobOffs;
    public int lifespan = LIFETIME;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        this.bobOffs = random.nextFloat() * (float) Math.PI * 2.0F;
        setYRot(random.nextFloat() * 360.0F);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    /**
     * Empty here; Minecraft syncs the item stack to clients as entity data, while this stub keeps
     * it in a plain field.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    @Override
    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : Component.translatable(item.getItem().getDescriptionId());
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public void tick() {
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        // Minecraft also applies gravity and friction and merges nearby matching stacks; here
        // motion only shrinks by 0.98 per axis.
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.98, 0.98, 0.98));
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide && age >= lifespan) discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        // Minecraft also ignores damage the item cannot take, such as explosions on a nether star;
        // this stub lacks that check.
        if (level().isClientSide) return true;
        markHurt();
        health = (int) (health - amount);
        if (health <= 0) {
            getItem().setCount(0);
            discard();
        }
        return true;
    }

    // A player walking into the item picks up what fits in their inventory.
    public void playerTouch(Player player) {
        if (level().isClientSide) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        if (pickupDelay == 0 && (target == null || target.equals(player.getUUID())) && player.getInventory().add(stack)) {
            // Minecraft also awards the picked-up statistic and calls the player's pick-up hook;
            // this stub does neither.
            player.take(this, count);
            if (stack.isEmpty()) {
                discard();
                stack.setCount(count);
            }
        }
    }

    public int getAge() {
        return age;
    }

    public void setExtendedLifetime() {
        age = -6000;
    }

    public void setUnlimitedLifetime() {
        age = INFINITE_LIFETIME;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        pickupDelay = 0;
    }

    public void setNeverPickUp() {
        pickupDelay = INFINITE_PICKUP_DELAY;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void makeFakeItem() {
        setNeverPickUp();
        age = lifespan - 1;
    }

    public void setThrower(Entity entity) {
        thrower = entity.getUUID();
        cachedThrower = entity;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    @Override
    public Entity getOwner() {
        if (cachedThrower != null && !cachedThrower.isRemoved() && cachedThrower.getUUID().equals(thrower)) return cachedThrower;
        if (thrower != null && level() instanceof net.minecraft.server.level.ServerLevel server) {
            cachedThrower = server.getEntity(thrower);
            return cachedThrower;
        }
        return null;
    }

    public UUID getTarget() {
        return target;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        tag.putInt("Lifespan", lifespan);
        if (thrower != null) tag.putUUID("Thrower", thrower);
        if (target != null) tag.putUUID("Owner", target);
        if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
        if (tag.contains("Lifespan")) lifespan = tag.getInt("Lifespan");
        target = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        thrower = tag.hasUUID("Thrower") ? tag.getUUID("Thrower") : null;
        cachedThrower = null;
        if (tag.contains("Item", Tag.TAG_COMPOUND)) {
            setItem(ItemStack.parse(registryAccess(), tag.getCompound("Item")).orElse(ItemStack.EMPTY));
        } else {
            setItem(ItemStack.EMPTY);
        }
        if (getItem().isEmpty()) discard();
    }

    public ItemEntity copy() {
        // Minecraft's copy keeps the original's bob offset and rotation; this one draws new random
        // ones and a small random motion.
        ItemEntity copy = new ItemEntity(level(), getX(), getY(), getZ(), getItem().copy());
        copy.pickupDelay = pickupDelay;
        copy.age = age;
        copy.thrower = thrower;
        copy.target = target;
        return copy;
    }

    public boolean sameThrower(ItemEntity other) {
        return Objects.equals(thrower, other.thrower);
    }
}

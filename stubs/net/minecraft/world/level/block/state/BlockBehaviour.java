// Stand-in for Minecraft's BlockBehaviour: only what this project uses.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final float destroyTime;
    protected final boolean isAir;
    protected final boolean replaceable;
    protected final boolean canOcclude;
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.destroyTime = properties.destroyTime;
        this.isAir = properties.isAir;
        this.replaceable = properties.replaceable;
        this.canOcclude = properties.canOcclude;
    }

    public Properties properties() {
        return properties;
    }

    public boolean isAirBlock() {
        return isAir;
    }

    public boolean isReplaceable() {
        return replaceable || isAir;
    }

    public boolean isSolidBlock() {
        return canOcclude && hasCollision;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public int getLightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /**
     * Empty in this stub. The game's default removes the block entity at the position when the
     * state has one and the new state belongs to a different block.
     */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public static class Properties {
        boolean hasCollision = true;
        float explosionResistance;
        float destroyTime;
        boolean isAir;
        boolean replaceable;
        boolean canOcclude = true;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties copy = new Properties();
            Properties p = block.properties;
            copy.hasCollision = p.hasCollision;
            copy.explosionResistance = p.explosionResistance;
            copy.destroyTime = p.destroyTime;
            copy.isAir = p.isAir;
            copy.replaceable = p.replaceable;
            copy.canOcclude = p.canOcclude;
            copy.lightEmission = p.lightEmission;
            return copy;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        /**
         * Only returns this in this stub. The game records the flag, which governs mining speed
         * and whether the block drops anything without the right tool.
         */
        public Properties requiresCorrectToolForDrops() {
            return this;
        }

        /**
         * Only returns this in this stub. The game clears the block's loot table, so breaking it
         * drops nothing.
         */
        public Properties noLootTable() {
            return this;
        }
    }
}

/*
 * Carries one server-side production result on the NeoForge event bus: the player, the produced
 * stack, a source category, the level and position, the count, and the station and recipe id used.
 * Fields are final and set once in the full constructor, which the shorter constructor delegates
 * to; listeners only read them through getters.
 */
package top.symebex.quest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * 物品生产事件
 * <p>
 * 当玩家在服务端完成一次有效生产时触发。
 * <p>
 * 该事件仅描述本次生产结果，是否匹配任务由监听方决定。
 */
public final class ItemProductionEvent extends Event {
    private final Player player;
    private final ItemStack stack;
    private final Source source;
    private final Level level;
    private final BlockPos pos;
    private final int count;
    private final String station;
    private final String recipeId;

    /**
     * Shorthand that passes empty station and recipe id strings.
     */
    public ItemProductionEvent(Player player, ItemStack stack, Source source, Level level, BlockPos pos, int count) {
        this(player, stack, source, level, pos, count, "", "");
    }

    /**
     * Snapshots its inputs: the stack is copied and the position made immutable, so later changes
     * by the caller cannot reach listeners. A negative count is stored as 0, and a null station or
     * recipe id becomes an empty string, so those getters never return null.
     */
    public ItemProductionEvent(Player player, ItemStack stack, Source source, Level level, BlockPos pos, int count,
                               String station, String recipeId) {
        this.player = player;
        this.stack = stack.copy();
        this.source = source;
        this.level = level;
        this.pos = pos.immutable();
        this.count = Math.max(0, count);
        this.station = station == null ? "" : station;
        this.recipeId = recipeId == null ? "" : recipeId;
    }

    public Player getPlayer() {
        return this.player;
    }

    public ItemStack getStack() {
        return this.stack;
    }

    public Source getSource() {
        return this.source;
    }

    public Level getLevel() {
        return this.level;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public int getCount() {
        return this.count;
    }

    public String getStation() {
        return this.station;
    }

    public String getRecipeId() {
        return this.recipeId;
    }

    public enum Source {
        WORKBENCH,
        CARPENTRY,
        ANVIL,
        SMITHING,
        BREWING,
        CAMPFIRE,
        FURNACE,
        DROP,
        GRINDSTONE,
    }
}

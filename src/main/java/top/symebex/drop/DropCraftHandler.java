/*
 * Runs position-based drop crafting on the server. A toss registers the item's id; at the end of
 * each level tick, registered items are checked until they land. Landing triggers repeated rounds
 * that match recipes against player-tossed items in the same block, consume inputs, spawn the
 * result and fire events, effects and sound. PENDING tracks items still awaiting a craft attempt,
 * and PLAYER_DROPPED limits which items may be consumed. An item entity leaving the level is
 * pruned from both, and clearStatics empties them.
 */
package top.symebex.drop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.symebex.craftingview.RecipeAvailability;
import top.symebex.drop.fx.runtime.DropFxEngine;
import top.symebex.quest.ItemProductionEvent;
import top.symebex.quest.ItemProductionEvents;

/**
 * 监听服务器玩家丢弃物品，处理位置掉落合成：
 *     <ul>
 *       <li>入场：{@link ItemTossEvent} 把新丢出的掉落物登记到 {@link #PENDING}；</li>
 *       <li>每 tick 末尾：对挂起项等它落到地面，落地后扫位置圈逐配方匹配、扣减、产出。</li>
 *     </ul>
 *
 * <p>只在服务器端执行。登记的实体离开世界时由 {@link EntityLeaveLevelEvent} 清理掉。
 */
public final class DropCraftHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("symebex");

    /** 待处理的掉落物实体：entityId → 其所在的 Level。 */
    private static final Map<Integer, Level> PENDING = new HashMap<>();

    /** 经 {@link ItemTossEvent} 由玩家丢弃的实体 id 集合；合成只从此集合挑输入件。 */
    private static final Set<Integer> PLAYER_DROPPED = new HashSet<>();

    /** 连锁合成硬上限（防御）：防止零消耗配方无限循环。 */
    private static final int CHAIN_LIMIT = 64;

    /** 落地等待超时 tick 数；超过后放弃处理以避免残留。 */
    private static final int RETRY_WINDOW_TICKS = 200;

    private DropCraftHandler() {}

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // Only server-side entities are registered.
        if (event.getEntity().level().isClientSide()) return;
        // 合成产物实体由我方直接 new ItemEntity 生成，不经过 ItemTossEvent，天然不会触发本回调 → 不参与自触发。
        ItemEntity item = event.getEntity();
        // 登记后由 LevelTick 末尾统一处理。
        PENDING.put(item.getId(), item.level());
        // An item leaves PENDING once handled but stays in PLAYER_DROPPED, so a later toss into
        // the same block can still use it as an input.
        PLAYER_DROPPED.add(item.getId());
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ItemEntity)) return;
        // Also fires when shrink discards a fully consumed input, pruning it from both sets.
        PENDING.remove(event.getEntity().getId());
        PLAYER_DROPPED.remove(event.getEntity().getId());
    }

    /** 清空所有登记。 */
    public static void clearStatics() {
        PENDING.clear();
        PLAYER_DROPPED.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Cheap exit on every tick when nothing is waiting.
        if (PENDING.isEmpty()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // 只处理本 level 登记的实体；先抄快照再遍历。
        for (Map.Entry<Integer, Level> entry : List.copyOf(PENDING.entrySet())) {
            // Each level's tick handles only the entries registered from that level.
            if (entry.getValue() != level) continue;
            Integer id = entry.getKey();
            Entity e = level.getEntity(id);
            if (e == null) {
                PENDING.remove(id); // 实体已不存在
                continue;
            }
            if (!(e instanceof ItemEntity item)) {
                PENDING.remove(id);
                continue;
            }
            if (!item.onGround()) {
                // 还在飞行/弹跳；超时放弃避免残留登记
                if (item.tickCount > RETRY_WINDOW_TICKS) PENDING.remove(id);
                continue;
            }
            boolean crafted = tryCraft(level, item);
            // A landed item that matched nothing stays registered, so a later toss can complete a
            // recipe around it until the timeout.
            if (crafted || item.tickCount > RETRY_WINDOW_TICKS) {
                PENDING.remove(id);
            }
            // 否则保持挂起：下个 tick 要么被其它物品凑齐触发，要么 tickCount 超时清除
        }
    }

    /**
     * 以 trigger 所在方块为范围，按 id 升序逐条匹配配方：第一条满足的即被消耗。
     * 合成成功后在原处放出产物并推进 {@link ItemProductionEvents}。
     */
    private static boolean tryCraft(ServerLevel level, ItemEntity trigger) {
        // The search area is the single block cell containing the trigger and stays fixed for all
        // chain rounds.
        BlockPos pos = trigger.blockPosition();
        AABB box = new AABB(pos);
        // Sorted by id, so when several recipes match, the lowest id wins.
        List<DropRecipeData> recipes = DropRecipeRegistry.listSortedById();
        if (recipes.isEmpty()) return false;

        // 连锁合成：残留输入够再合就继续；防御上限防死循环。
        boolean any = false;
        // Each round crafts at most once; the loop repeats while leftover inputs still satisfy a
        // recipe.
        for (int chain = 0; chain < CHAIN_LIMIT; chain++) {
            // 每轮重取位置圈内非空、玩家丢弃的掉落物
            List<ItemEntity> inputs = level.getEntitiesOfClass(ItemEntity.class, box).stream()
                .filter(e -> PLAYER_DROPPED.contains(e.getId()) && !e.getItem().isEmpty())
                .toList();
            // Returns whether any earlier round crafted; with fewer than two tossed items, no
            // further round is attempted.
            if (inputs.size() < 2) return any; // 至少要两件

            CraftPlan plan = null;
            for (DropRecipeData r : recipes) {
                if (!boundOk(r, level, pos)) continue; // 维度/位置绑定校验
                // 可用性校验：配方设有可用性条件时，只保留丢出者满足条件的输入件
                List<ItemEntity> eligible;
                // Each item is checked against the conditions using the player who threw it; items
                // without a player owner are checked with null.
                if (r.availability.hasOptions()) {
                    eligible = inputs.stream()
                        .filter(e -> RecipeAvailability.allows(r.availability,
                            e.getOwner() instanceof Player p ? p : null))
                        .toList();
                } else {
                    eligible = inputs;
                }
                CraftPlan candidate = CraftPlan.plan(eligible, r);
                // Keeps the first recipe that yields a plan, in id order.
                if (candidate != null && plan == null) plan = candidate; // id 升序，首条命中
            }
            if (plan == null) return any;

            // 粒子锚点取触发物的实际位置，而非方块中央
            Vec3 anchor = trigger.position();
            // 取合成者：优先触发物的投掷者，其次任一输入的投掷者
            Player owner = trigger.getOwner() instanceof Player op ? op : null;
            if (owner == null) {
                for (ItemEntity in : plan.deduct.keySet()) {
                    if (in.getOwner() instanceof Player p1) { owner = p1; break; }
                }
            }
            execute(level, pos, anchor, plan, owner);
            any = true;
        }
        // Reached only when all CHAIN_LIMIT rounds crafted.
        LOGGER.debug("[drop] \u94fe\u5f0f\u5408\u6210\u8fbe\u5230\u9632\u5fa1\u4e0a\u9650 pos=({},{},{})\uff08\u914d\u65b9\u7591\u4f3c\u96f6\u6d88\u8017\uff0c\u5df2\u622a\u65ad\uff09",
            pos.getX(), pos.getY(), pos.getZ());
        return true; // 触顶也算做了事（已消耗若干轮），不让上层重试
    }

    /** 维度与位置绑定校验。 */
    private static boolean boundOk(DropRecipeData r, ServerLevel level, BlockPos pos) {
        // An empty dimension disables binding entirely, including the position check. Example: dim
        // set, hasBindPos true, bind (10,64,-3) crafts only in that block of that dimension.
        if (r.dim == null || r.dim.isEmpty()) return true;
        if (!level.dimension().location().toString().equals(r.dim)) return false;
        if (!r.hasBindPos) return true;
        return r.bindX == pos.getX() && r.bindY == pos.getY() && r.bindZ == pos.getZ();
    }

    /** 执行一次合成：扣减 → 产物落地 → 产出事件 → 特性 → 音效。 */
    private static void execute(ServerLevel level, BlockPos pos, Vec3 anchor, CraftPlan plan, Player owner) {
        // 扣减
        for (Map.Entry<ItemEntity, Integer> entry : plan.deduct.entrySet()) {
            ItemEntity e = entry.getKey();
            // Skips inputs already removed between planning and execution.
            if (e.isRemoved()) continue; // 已被移除的实体跳过
            shrink(e, entry.getValue());
        }
        // 放出产物（方块中央）
        ItemEntity out = new ItemEntity(level,
            pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
            plan.output);
        // Gives the output the normal pickup delay.
        out.setDefaultPickUpDelay();
        level.addFreshEntity(out);

        // 产出事件：有合成者玩家时才发布。
        if (owner != null) {
            // Reports the output's stack size as the produced amount, tagged with the recipe id as
            // a string.
            ItemProductionEvents.post(owner, plan.output,
                ItemProductionEvent.Source.DROP, level, pos,
                plan.output.getCount(), "drop", Integer.toString(plan.recipe.id));
        }

        // 特性：在锚点处播放配方配置的特效。
        DropFxEngine.spawn(level, anchor.x, anchor.y, anchor.z, plan.recipe.fxs);

        // 音效：配置的 id 可能非法，解析失败则忽略。
        String snd = plan.recipe.soundId;
        if (snd != null && !snd.isEmpty()) {
            try {
                ResourceLocation rl = ResourceLocation.parse(snd);
                // Wraps an event built directly from the id instead of looking it up in the
                // registry.
                Holder<SoundEvent> holder = Holder.direct(SoundEvent.createVariableRangeEvent(rl));
                // A null player argument sends the sound to every nearby listener, including the
                // crafter.
                level.playSeededSound(null,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    holder,
                    SoundSource.NEUTRAL, 1f, 1f, level.getRandom().nextLong());
            } catch (RuntimeException e) {
                // ResourceLocation.parse reports a malformed id with a RuntimeException, which
                // lands here.
                LOGGER.debug("[drop] \u97f3\u6548 id \u683c\u5f0f\u975e\u6cd5 {}", snd);
            }
        }
    }

    /** 实体 shrink；若扣空则 discard。使用 ItemStack#shrink 而非直接 count 减。 */
    private static void shrink(ItemEntity e, int amount) {
        // Works on a copy and writes it back with setItem, so the entity's stored stack is
        // replaced rather than edited in place.
        ItemStack s = e.getItem().copy();
        s.shrink(amount);
        // Consuming the full count, or more, empties the stack, so the entity is discarded.
        if (s.isEmpty()) {
            e.discard();
        } else {
            e.setItem(s);
        }
    }
}

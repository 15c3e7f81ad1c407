/*
 * Drives three quest types end to end for players on a test server. A craft quest counts
 * ItemProductionEvents matching its recipe slots until every configured slot is met. An explore
 * quest records which cells of its region the player sees across server ticks. An area kill quest
 * credits each kill to whoever holds the largest damage share, counting damage from a player's
 * projectile, tamed animal or hired follower as theirs, and only inside the area. Craft and
 * explore settings are also checked through a save and readNBT round trip in copyOf.
 */
package top.symebex.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import noppes.npcs.CustomEntities;
import noppes.npcs.ServerEventsHandler;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestData;
import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityProjectile;
import noppes.npcs.quests.QuestKill;
import noppes.npcs.roles.RoleFollower;
import org.junit.jupiter.api.Test;
import top.symebex.testhost.TestHost;

class QuestTypesTest {
    /**
     * An entity type built from the private Wolf class below, so that a player can own the wolf
     * that deals damage in the kill test.
     */
    private static final EntityType<TamableAnimal> WOLF = EntityType.Builder.<TamableAnimal>of(Wolf::new, MobCategory.CREATURE).build("wolf");

    // A quest of the given type, made through setType as the quest editor does, and started for the player.
    private static Quest start(ServerPlayer player, int id, int type, java.util.function.Consumer<Quest> setup) {
        Quest quest = new Quest(null);
        quest.id = id;
        quest.setType(type);
        setup.accept(quest);
        // Registers the quest as active for the player; tests later fetch its QuestData from
        // activeQuests by this id.
        PlayerQuestController.addActiveQuest(quest, player);
        return quest;
    }

    @Test
    void craftQuestCountsProductionOfItsRecipesUntilEverySlotIsDone() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.player(server, "Crafter", 0);
        Quest quest = start(player, 61, 6, q -> {
            QuestCraft craft = (QuestCraft) q.questInterface;
            // Slot 0 needs 4 items from anvil recipe "7". Slot 2 gets furnace recipe "3" with no
            // required count set. Slot 1 stays empty.
            craft.setRecipe(0, "anvil", "7", "Blade", new ItemStack(Items.IRON_INGOT));
            craft.required[0] = 4;
            craft.setRecipe(2, "furnace", "3", "", new ItemStack(Items.GOLD_INGOT));
        });
        // The slots survive the quest's save and load.
        QuestCraft copy = assertInstanceOf(QuestCraft.class, copyOf(player, quest).questInterface);
        assertEquals("anvil", copy.stations[0]);
        assertEquals("7", copy.recipeIds[0]);
        assertEquals(4, copy.required[0]);
        assertTrue(copy.configured(2));
        assertFalse(copy.configured(1));

        // Progress is kept per slot in the SymeBexCraftProgress int array of the quest data's
        // extraData.
        QuestData data = PlayerData.get(player).questData.activeQuests.get(61);
        ItemProductionEvents.post(player, new ItemStack(Items.IRON_INGOT), ItemProductionEvent.Source.ANVIL, player.level(),
                BlockPos.ZERO, 3, "anvil", "8");
        // Anvil recipe "8" matches no slot, so no progress array is written at all.
        assertEquals(0, data.extraData.getIntArray("SymeBexCraftProgress").length);
        ItemProductionEvents.post(player, new ItemStack(Items.IRON_INGOT), ItemProductionEvent.Source.ANVIL, player.level(),
                BlockPos.ZERO, 3, "anvil", "7");
        ItemProductionEvents.post(player, new ItemStack(Items.IRON_INGOT), ItemProductionEvent.Source.ANVIL, player.level(),
                BlockPos.ZERO, 3, "anvil", "7");
        // Two posts of 3 make 6, but progress stops at the required 4.
        assertEquals(4, data.extraData.getIntArray("SymeBexCraftProgress")[0]);
        // Slot 2 is still open, so the quest is not complete yet.
        assertFalse(data.isCompleted);
        ItemProductionEvents.post(player, new ItemStack(Items.GOLD_INGOT), ItemProductionEvent.Source.FURNACE, player.level(),
                BlockPos.ZERO, 1, "furnace", "3");
        // One furnace item of recipe "3" fills slot 2. With slots 0 and 2 done and slot 1
        // unconfigured, the quest completes.
        assertTrue(data.isCompleted);
    }

    @Test
    void exploreQuestRecordsTheCellsThePlayerSeesOnServerTicks() throws InterruptedException {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer player = TestHost.player(server, "Explorer", 0);
        // Two 4-block cells along x; the player stands in the lower one looking down -x, so sees half the region.
        player.moveTo(1.5, 64, 1.5);
        player.setYRot(90);
        Quest quest = start(player, 71, 7, q -> {
            QuestExplore explore = (QuestExplore) q.questInterface;
            explore.x2 = 7;
            explore.y1 = 64;
            explore.y2 = 67;
            explore.z2 = 3;
            // Half of two cells is one cell, so seeing only the player's own cell is enough.
            explore.requiredPercent = 50;
        });
        QuestData data = PlayerData.get(player).questData.activeQuests.get(71);
        assertFalse(data.isCompleted);
        // Ticks the server up to 200 times with short sleeps, stopping as soon as the quest
        // completes.
        for (int i = 0; i < 200 && !data.isCompleted; i++) {
            server.tickServer(() -> true);
            Thread.sleep(5);
        }
        assertTrue(data.isCompleted);
        // Seen cells are stored as a BitSet's longs. Exactly one bit means the cell behind the
        // player was never recorded.
        assertEquals(1, BitSet.valueOf(data.extraData.getLongArray("SymeBexExploreCells")).cardinality());
        assertEquals("minecraft:overworld", data.extraData.getString("SymeBexExploreDimension"));

        // The settings survive the NBT round trip, clamped to their bounds.
        QuestExplore explore = (QuestExplore) quest.questInterface;
        explore.requiredPercent = 95;
        explore.viewDistance = 0;
        explore.horizontalCoverage = true;
        QuestExplore copy = assertInstanceOf(QuestExplore.class, copyOf(player, quest).questInterface);
        // 95 is clamped to 80 on load, and a view distance of 0 is raised to 1.
        assertEquals(80, copy.requiredPercent);
        assertEquals(1, copy.viewDistance);
        assertEquals(7, copy.x2);
        assertTrue(copy.horizontalCoverage);
        explore.viewDistance = 500;
        // A view distance of 500 is clamped to 128.
        assertEquals(128, ((QuestExplore) copyOf(player, quest).questInterface).viewDistance);
    }

    private static Quest copyOf(ServerPlayer player, Quest quest) {
        Quest loaded = new Quest(null);
        // Saves and reads into a fresh Quest, so only what save writes survives into the copy.
        loaded.readNBT(player.registryAccess(), quest.save(player.registryAccess(), new CompoundTag()));
        return loaded;
    }

    @Test
    void killCreditGoesToTheLargestDamageShareAndAreaKillsCountOnlyInsideTheArea() {
        MinecraftServer server = TestHost.startServer();
        ServerPlayer archer = TestHost.player(server, "Archer", 0);
        ServerPlayer brawler = TestHost.player(server, "Brawler", 0);
        ServerPlayer captain = TestHost.player(server, "Captain", 0);
        for (ServerPlayer player : new ServerPlayer[] {archer, brawler, captain}) {
            // All three players share quest id 41, which killed looks up.
            start(player, 41, 4, q -> {
                QuestAreaKill area = assertInstanceOf(QuestAreaKill.class, q.questInterface);
                area.targets.put("Bandit", 5);
                area.x2 = 10;
                area.y2 = 100;
                area.z2 = 10;
                area.refreshTargets();
            });
        }
        // The archer's arrow and wolf outdo the brawler, who lands the last blow.
        LivingEntity first = bandit(server, 5);
        EntityProjectile arrow = new EntityProjectile(CustomEntities.entityProjectile, server.overworld());
        arrow.setOwner(archer);
        TamableAnimal wolf = WOLF.create(server.overworld());
        wolf.setOwnerUUID(archer.getUUID());
        server.overworld().addFreshEntity(wolf);
        // The archer deals 4 by arrow and 4 by wolf, 8 in all, more than the brawler's 7. The
        // archer gets the kill even though the brawler lands it.
        hit(first, server.overworld().damageSources().source(DamageTypes.ARROW, arrow, null), 4);
        hit(first, server.overworld().damageSources().mobAttack(wolf), 4);
        hit(first, server.overworld().damageSources().playerAttack(brawler), 7);
        kill(first, brawler);
        assertEquals(1, killed(archer));
        assertEquals(0, killed(brawler));

        // The captain's hired NPC deals most; outside the area nobody is credited.
        for (double x : new double[] {5, 50}) {
            LivingEntity next = bandit(server, x);
            EntityCustomNpc guard = TestHost.npc(server.overworld(), 0, 64, 0);
            RoleFollower follower = new RoleFollower(guard);
            follower.infiniteDays = true;
            follower.setOwner(captain);
            guard.role = follower;
            hit(next, server.overworld().damageSources().playerAttack(brawler), 2);
            // The guard's 5 outweighs the brawler's 2, so the guard's owner, the captain, should
            // be credited.
            hit(next, server.overworld().damageSources().mobAttack(guard), 5);
            kill(next, brawler);
        }
        // Only the bandit inside the area counts, so the captain ends at 1, not 2.
        assertEquals(1, killed(captain));
        assertEquals(0, killed(brawler));
        // No area kill context may remain once the deaths are handled.
        assertNull(QuestAreaKillContext.current());
    }

    private static LivingEntity bandit(MinecraftServer server, double x) {
        EntityCustomNpc npc = TestHost.npc(server.overworld(), x, 64, 5);
        // The custom name matches the "Bandit" key in each quest's targets.
        npc.setCustomName(Component.literal("Bandit"));
        return npc;
    }

    private static void hit(LivingEntity victim, DamageSource source, float amount) {
        // Posts the after-damage event directly on the NeoForge bus, where the damage shares are
        // expected to be recorded.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(victim, new DamageContainer(source, amount)));
    }

    private static void kill(LivingEntity victim, ServerPlayer killer) {
        // Hands the death straight to ServerEventsHandler with a player-attack source naming the
        // killer.
        new ServerEventsHandler().invoke(new LivingDeathEvent(victim, victim.level().damageSources().playerAttack(killer)));
    }

    private static int killed(ServerPlayer player) {
        QuestData data = PlayerData.get(player).questData.activeQuests.get(41);
        Map<String, Integer> killed = ((QuestKill) data.quest.questInterface).getKilled(data);
        return killed.getOrDefault("Bandit", 0);
    }

    /**
     * A minimal tamable animal for the WOLF type that refuses every item as food.
     */
    private static final class Wolf extends TamableAnimal {
        Wolf(EntityType<? extends TamableAnimal> type, net.minecraft.world.level.Level level) {
            super(type, level);
        }

        @Override
        public boolean isFood(ItemStack stack) {
            return false;
        }
    }
}

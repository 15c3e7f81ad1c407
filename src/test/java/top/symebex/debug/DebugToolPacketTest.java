/*
 * Tests the quest and faction debug wands. Using a wand sends the user a Snapshot that opens the
 * GuiDebugTools screen and carries a session id. DebugToolPacket.send then asks the server to act
 * on quest or faction data, and each answer is another Snapshot whose data holds a "Result" key
 * and, for faction changes, the target's UUID. A player at permission level 0 gets no Snapshot for
 * either the use or the packet, and their quest data is left alone.
 */
package top.symebex.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.controllers.FactionController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Faction;
import noppes.npcs.controllers.data.PlayerData;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.controllers.data.QuestCategory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.symebex.debug.client.GuiDebugTools;
import top.symebex.questtrigger.ModRegistry;
import top.symebex.testhost.TestHost;

class DebugToolPacketTest {
    /**
     * Sends one action and returns the Result of the newest Snapshot, so an answer must have been
     * sent; the argument after points is always 0 here.
     */
    private static String act(boolean quests, int action, int id, int points, String target, long session) {
        DebugToolPacket.send(quests, action, id, points, 0, target, session, InteractionHand.MAIN_HAND);
        return TestHost.sent(DebugToolPacket.Snapshot.class).getLast().data().getString("Result");
    }

    // Later tests start with no client screen, player or level.
    @AfterEach
    void closeClient() {
        TestHost.closeClient();
    }

    @Test
    void anOperatorsWandsOpenTheToolsAndChangeQuestAndFactionDataOfTheChosenPlayer() {
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        QuestCategory category = new QuestCategory();
        category.id = 1;
        Quest quest = new Quest(category);
        quest.id = 7;
        category.quests.put(quest.id, quest);
        // The quest and faction are put straight into the controllers' maps, under the ids the
        // actions name later.
        QuestController.instance.categories.put(category.id, category);
        QuestController.instance.quests.put(quest.id, quest);
        Faction faction = new Faction();
        faction.id = 3;
        FactionController.instance.factions.put(faction.id, faction);

        ServerPlayer visitor = TestHost.player(server, "Visitor", 0);
        visitor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.QUEST_WAND.get()));
        visitor.getMainHandItem().use(visitor.level(), visitor, InteractionHand.MAIN_HAND);
        PacketDistributor.clientPlayer = visitor;
        DebugToolPacket.send(true, DebugToolPacket.ACCEPT, quest.id, 0, 0, "", 1L, InteractionHand.MAIN_HAND);
        // Neither the wand use nor the action produced a Snapshot for this player.
        assertTrue(TestHost.sent(DebugToolPacket.Snapshot.class).isEmpty());
        assertFalse(PlayerData.get(visitor).questData.activeQuests.containsKey(quest.id));

        ServerPlayer op = TestHost.player(server, "Admin", 4);
        // The client lets the opening Snapshot show its screen, which is checked below.
        Minecraft mc = TestHost.client(op);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.QUEST_WAND.get()));
        op.getMainHandItem().use(op.level(), op, InteractionHand.MAIN_HAND);
        // The session from this Snapshot goes with each quest action that follows.
        DebugToolPacket.Snapshot opened = TestHost.sent(DebugToolPacket.Snapshot.class).getLast();
        assertTrue(opened.open());
        assertTrue(mc.screen instanceof GuiDebugTools);
        PacketDistributor.clientPlayer = op;
        var quests = PlayerData.get(op).questData;
        assertEquals("symebex.debug.saved", act(true, DebugToolPacket.ACCEPT, quest.id, 0, "", opened.session()));
        assertTrue(quests.activeQuests.containsKey(quest.id));
        // The quest was given no reward, so finishing it moves it into finishedQuests with the
        // no-reward result.
        assertEquals("symebex.debug.finishedNoReward", act(true, DebugToolPacket.FINISH, quest.id, 0, "", opened.session()));
        assertTrue(quests.finishedQuests.containsKey(quest.id));
        assertEquals("symebex.debug.saved", act(true, DebugToolPacket.CLEAR, quest.id, 0, "", opened.session()));
        // CLEAR leaves the quest neither active nor finished.
        assertFalse(quests.finishedQuests.containsKey(quest.id) || quests.activeQuests.containsKey(quest.id));

        // The faction wand acts on the player chosen by UUID.
        ServerPlayer target = TestHost.player(server, "Target", 0);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.FACTION_WAND.get()));
        String uuid = target.getUUID().toString();
        // The first argument false makes this a faction action, and the target's UUID string picks
        // which player's points are set.
        assertEquals("symebex.debug.saved", act(false, DebugToolPacket.SET_POINTS, faction.id, 1234, uuid, 2L));
        assertEquals(1234, PlayerData.get(target).factionData.factionData.get(faction.id));
        // The answer echoes the target UUID.
        assertEquals(uuid, TestHost.sent(DebugToolPacket.Snapshot.class).getLast().data().getString("Target"));
    }
}

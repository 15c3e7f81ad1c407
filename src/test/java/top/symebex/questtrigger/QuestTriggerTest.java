/*
 * Tests the quest trigger item from placement to firing. A player without operator rights who uses
 * the item gets no packet. An operator gets an open-screen packet for a new trigger, fills in its
 * fields and saves it, and the server rejects the same save when a non-operator sends it. The
 * server is then stopped and a new one is opened on the same world folder. A player ticking there
 * gets quest 41 once on entering, and does not get it again after finishing it while still inside.
 */
package top.symebex.questtrigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import noppes.npcs.constants.EnumQuestRepeat;
import noppes.npcs.controllers.PlayerQuestController;
import noppes.npcs.controllers.QuestController;
import noppes.npcs.controllers.data.Quest;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import org.junit.jupiter.api.Test;
import top.symebex.questtrigger.network.PacketOpenTriggerGui;
import top.symebex.questtrigger.network.PacketSaveTriggerData;
import top.symebex.testhost.TestHost;

class QuestTriggerTest {
    /**
     * Returns the latest open-trigger packet the test host captured, so checks always see the
     * newest screen state the server sent.
     */
    private static PacketOpenTriggerGui lastOpen() {
        return TestHost.sent(PacketOpenTriggerGui.class).getLast();
    }

    /**
     * Counts stored triggers by writing the server's trigger store into a fresh tag and reading
     * its "Triggers" list, where type 10 means compound entries.
     */
    private static int stored(MinecraftServer server) {
        return QuestTriggers.get(server).save(new CompoundTag(), null).getList("Triggers", 10).size();
    }

    @Test
    void anOperatorSavesATriggerThatGivesItsQuestOnceToAPlayerEnteringIt() throws InterruptedException {
        // Clearing captured packets first means the emptiness check after the visitor's use sees
        // only what that use sent.
        PacketDistributor.reset();
        MinecraftServer server = TestHost.startServer();
        Quest quest = new Quest(null);
        quest.id = 41;
        // Repeatable, so the last check tests the trigger's own re-entry rule and not a quest that
        // refuses a second start.
        quest.repeat = EnumQuestRepeat.REPEATABLE;
        QuestController.instance.quests.put(quest.id, quest);

        // Permission level 0, so using the item must send nothing.
        ServerPlayer visitor = TestHost.player(server, "Visitor", 0);
        visitor.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.QUEST_TRIGGER_ITEM.get()));
        visitor.getMainHandItem().use(visitor.level(), visitor, InteractionHand.MAIN_HAND);
        assertTrue(PacketDistributor.SENT.isEmpty());

        ServerPlayer op = TestHost.player(server, "Admin", 4);
        op.moveTo(10, 64, 10);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.QUEST_TRIGGER_ITEM.get()));
        op.getMainHandItem().use(op.level(), op, InteractionHand.MAIN_HAND);
        assertTrue(lastOpen().open());
        // Id -1 marks a trigger that has not been saved yet.
        assertEquals(-1, lastOpen().data().getCompound("Trigger").getInt("Id"));
        // The operator fills in the screen the packet opened and saves it.
        GuiBasic screen = (GuiBasic) Minecraft.getInstance().screen;
        // Fields 3 to 5 get 12, 66, 12 and field 6 the quest id. The walker later stands at 11.5,
        // 65, 11.5, which lies between these values and the operator's 10, 64, 10 on every axis.
        screen.getTextField(3).setValue("12");
        screen.getTextField(4).setValue("66");
        screen.getTextField(5).setValue("12");
        screen.getTextField(6).setValue("41");
        // The same save from a player who is no operator is refused.
        PacketDistributor.clientPlayer = visitor;
        // The operator's packet data with the quest filled in, so the sender is the only thing
        // that differs from the save that is accepted later.
        CompoundTag refused = lastOpen().data().getCompound("Trigger");
        refused.putInt("Quest", 41);
        PacketDistributor.sendToServer(new PacketSaveTriggerData(refused));
        // Nothing stored proves the server checks who sent the save, not just what it contains.
        assertEquals(0, stored(server));
        PacketDistributor.clientPlayer = op;
        // The save button sends as the operator. The server answers with a closing packet (open
        // false) that lists the one stored trigger.
        TestHost.press(screen.getButton(0));
        assertFalse(lastOpen().open());
        assertEquals(1, lastOpen().data().getList("Triggers", 10).size());
        // Stopping writes the trigger store into the world folder, and the new server below reads
        // it back from there.
        server.stopServer();

        MinecraftServer restarted = new MinecraftServer(server.getWorldPath(LevelResource.ROOT));
        ServerLifecycleHooks.setCurrentServer(restarted);
        ServerPlayer walker = TestHost.player(restarted, "Walker", 0);
        // The first tick is at the spawn point, outside the trigger, so no quest is given.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(walker));
        assertFalse(PlayerQuestController.isQuestActive(walker, 41));
        walker.moveTo(11.5, 65, 11.5);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(walker));
        assertTrue(PlayerQuestController.isQuestActive(walker, 41));
        // Finished while still inside, the repeatable quest is not given again until the player re-enters.
        PlayerQuestController.setQuestFinished(quest, walker);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(walker));
        assertFalse(PlayerQuestController.isQuestActive(walker, 41));
    }
}

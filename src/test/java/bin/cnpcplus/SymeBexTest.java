/*
 * Checks what constructing the mod leaves registered: configs, payloads, menus, recipe
 * serializers, items and game-bus handler classes. It also checks that the pursuit filter sees a
 * target chosen by an earlier listener, and that every mixin config applies fully. Each test works
 * through TestHost, which starts a server and creates players and NPCs.
 * PacketDistributor.clientPlayer is static and names the player that sendToServer acts as, so a
 * test sets it before sending.
 */
package bin.cnpcplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import bin.cnpcplus.command.CmdPlayerData;
import bin.cnpcplus.craftingview.network.PacketCarpentryRecipe;
import bin.cnpcplus.craftingview.network.PacketCarpentryRequestList;
import bin.cnpcplus.leakfix.MarkDataCleanup;
import bin.cnpcplus.playerdata.PlayerAutoSave;
import bin.cnpcplus.playerdata.PlayerDataLifecycle;
import bin.cnpcplus.playerdata.PlayerRespawnFix;
import bin.cnpcplus.playerdata.PlayerTrackingCleanup;
import bin.cnpcplus.recipe.RecipeGlobalBootstrap;
import bin.cnpcplus.smelting.SmeltingMenus;
import bin.cnpcplus.smelting.SmeltingRecipeBootstrap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.Test;
import top.symebex.ai.PursuitLimit;
import top.symebex.anvil.AnvilCraftHandler;
import top.symebex.anvil.AnvilMenus;
import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.clone.CloneEditorPacket;
import top.symebex.drop.DropCraftHandler;
import top.symebex.drop.DropMenus;
import top.symebex.drop.DropRecipeRegistry;
import top.symebex.drop.fx.runtime.DropFxEngine;
import top.symebex.drop.fx.runtime.ProjectileFxTracker;
import top.symebex.quest.QuestDamageLedger;
import top.symebex.quest.QuestProgression;
import top.symebex.questtrigger.ModRegistry;
import top.symebex.shader.ShaderController;
import top.symebex.smithing.SmithingMenus;
import top.symebex.smithing.SmithingRecipeBootstrap;
import top.symebex.smithing.SmithingSerializers;
import top.symebex.station.StationMenu;
import top.symebex.testhost.TestHost;
import top.symebex.villagertrade.TradeDataStore;

class SymeBexTest {
    @Test
    void constructingTheModRegistersConfigsPayloadsMenusSerializersItemsAndGameBusHandlers() {
        TestHost.Mod mod = TestHost.mod();
        // The list is compared in order, so the config type, the file name and the order in which
        // the two configs are registered must all match.
        assertEquals(List.of("COMMON symebex-common.toml", "COMMON symebex-ai.toml"),
                mod.container().getConfigs().stream().map(c -> c.getType() + " " + c.getFileName()).toList());

        // Each payload goes one way only, under the mod's channel.
        Map<PacketFlow, Long> byFlow = NetworkRegistry.getRegistrations().values().stream()
                .collect(Collectors.groupingBy(r -> r.flow().orElseThrow(), Collectors.counting()));
        // 39 serverbound plus 20 clientbound makes 59 payloads, so adding or removing a payload
        // changes one of these counts. orElseThrow in the grouping fails the test for any payload
        // registered without a direction.
        assertEquals(Map.of(PacketFlow.SERVERBOUND, 39L, PacketFlow.CLIENTBOUND, 20L), byFlow);
        assertTrue(NetworkRegistry.getRegistrations().keySet().stream().allMatch(id -> id.getNamespace().equals("symebex")));
        MinecraftServer server = TestHost.startServer();
        // A permission-0 player is installed as the sending client, so sendToServer has a sender.
        ServerPlayer player = TestHost.player(server, "Client", 0);
        PacketDistributor.clientPlayer = player;
        // The carpentry tests send PacketCarpentryRequestList to the server and
        // PacketCarpentryRecipe to players. Here each is pushed the other way, and the distributor
        // must refuse it.
        assertThrows(UnsupportedOperationException.class, () -> PacketDistributor.sendToPlayer(player, new PacketCarpentryRequestList(true)));
        assertThrows(UnsupportedOperationException.class, () -> PacketDistributor.sendToServer(
                new PacketCarpentryRecipe(ResourceLocation.parse("symebex:x"), new CompoundTag())));

        // Every listed menu type must sit under the symebex namespace in the vanilla menu
        // registry.
        Stream.of(SmeltingMenus.TYPE, AnvilMenus.TYPE, SmithingMenus.TYPE, DropMenus.TYPE, StationMenu.TYPE)
                .forEach(type -> assertEquals("symebex", BuiltInRegistries.MENU.getKey(type).getNamespace()));
        // assertSame, not equals: the deferred holder must resolve to the very instance the
        // registry holds under that id.
        assertSame(SmithingSerializers.SMITHING_TRANSFORM.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("symebex:smithing_transform")));
        assertSame(SmithingSerializers.CARPENTRY.get(), BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("symebex:carpentry")));
        Stream.of(ModRegistry.QUEST_TRIGGER_ITEM, ModRegistry.QUEST_WAND, ModRegistry.FACTION_WAND)
                .forEach(item -> assertSame(item.get(), BuiltInRegistries.ITEM.get(item.getId())));

        // containsAll allows more game-bus classes than these, but classes are matched by name, so
        // renaming or moving one breaks the check.
        assertTrue(TestHost.gameBusClasses().containsAll(Stream.of(RecipeGlobalBootstrap.class, ShaderController.class,
                CloneEditorPacket.class, SmeltingRecipeBootstrap.class, AnvilCraftHandler.class, AnvilRecipeRegistry.class,
                SmithingRecipeBootstrap.class, DropRecipeRegistry.class, DropCraftHandler.class, DropFxEngine.class,
                ProjectileFxTracker.class, TradeDataStore.class, ScoreboardFixListener.class, QuestProgression.class,
                QuestDamageLedger.class, NoppesCommandBlockAccess.class, PlayerDataLifecycle.class, PlayerAutoSave.class,
                PlayerRespawnFix.class, CmdPlayerData.class, MarkDataCleanup.class, PlayerTrackingCleanup.class)
                .map(Class::getName).toList()));
    }

    @Test
    void thePursuitFilterRunsAfterEveryOtherTargetListener() {
        ServerPlayer near = TestHost.player(TestHost.startServer(), "Near", 0);
        ServerPlayer far = TestHost.player(near.server, "Far", 0);
        // The NPC stands at x 0.5, so Near is 2 blocks away, inside the radius of 8, and Far is 40
        // blocks away, outside it.
        near.teleportTo(2.5, 64, 0.5);
        far.teleportTo(40.5, 64, 0.5);
        EntityCustomNpc npc = TestHost.npc(near.serverLevel(), 0.5, 64, 0.5);
        ((PursuitLimit) npc.advanced).symebex$setPursuitLimited(true);
        ((PursuitLimit) npc.advanced).symebex$setPursuitRadius(8);
        // A listener at LOW swaps the target for one outside the radius; the filter at LOWEST sees that one.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, (LivingChangeTargetEvent event) -> {
            if (event.getEntity() == npc) event.setNewAboutToBeSetTarget(far);
        });
        npc.setTarget(near);
        // Near was asked for, the LOW listener turned it into Far, and the filter cleared Far for
        // lying outside the radius, which leaves no target.
        assertNull(npc.getTarget());
    }

    @Test
    void everyMixinOfEveryConfigAppliesToItsTarget() {
        Map<String, List<String>> unapplied = TestHost.applyMixins();
        assertEquals(3, unapplied.size());
        // The config name is passed as the failure message, so a failure shows which config had
        // mixins left over; exactly three configs are expected.
        unapplied.forEach((config, mixins) -> assertEquals(List.of(), mixins, config));
    }
}

/*
 * Tests the shader system across the server, the simulated client and scripts. Each test starts a
 * server with an empty packet capture, then posts the server-stopped event and closes the client.
 * The first test checks that a player's shader goes only to that player and runs on the client
 * until it ends, and that an entity's shader reaches everyone. It also checks that after Alice's
 * client logs in, she resolves her own definition while Bob still resolves the server's. Unknown
 * definitions, and data-pack definitions not marked remote, must be refused. The second test
 * drives shaders and skills from a script and checks the shield's damage cut, the beam's start and
 * a looping animation.
 */
package top.symebex.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import bin.symebex.script.ScriptTestHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import noppes.npcs.api.NpcAPI;
import noppes.npcs.controllers.ScriptContainer;
import noppes.npcs.controllers.data.ForgeScriptData;
import noppes.npcs.entity.EntityCustomNpc;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.symebex.shader.client.ClientShaders;
import top.symebex.testhost.TestHost;

class ShaderTest {
    private MinecraftServer server;

    @BeforeEach
    void start() {
        PacketDistributor.reset();
        // The host's mod registers the shader payloads and puts both shader classes on the bus.
        server = TestHost.startServer();
    }

    @AfterEach
    void stop() {
        // The server is never stopped for real, so the stop event is posted here for the shader
        // classes on the bus.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        TestHost.closeClient();
    }

    // The player's client is the stand-in Minecraft, in the overworld, with the shader channels open.
    private LocalPlayer client(ServerPlayer player) {
        // Packets the simulated client sends to the server are attributed to this player.
        PacketDistributor.clientPlayer = player;
        LocalPlayer client = TestHost.client(player).player;
        // Opens both shader channels on the client connection, as a client with the mod declares
        // them.
        client.connection.getChannels().addAll(Set.of(ShaderPacket.TYPE.id(), ShaderCatalogPacket.TYPE.id()));
        return client;
    }

    private static List<ServerPlayer> recipients() {
        // Lists the players that received a ShaderPacket, in send order and with repeats kept.
        return PacketDistributor.SENT.stream().filter(s -> s.payload() instanceof ShaderPacket).map(PacketDistributor.Sent::player).toList();
    }

    @Test
    void playedShadersReachTheirPlayersRunOnTheClientUntilTheyStopAndPacksAreRecorded() {
        // The manager starts with 45 built-in definitions.
        assertEquals(45, new ShaderManager().getAll().length);
        ServerPlayer alice = TestHost.player(server, "Alice", 0);
        ServerPlayer bob = TestHost.player(server, "Bob", 0);
        LocalPlayer client = client(alice);
        ShaderInstance played = ShaderController.player(alice).play("symebex:post/invert", Map.of("duration", 3));
        // One server tick runs before the recipients are checked.
        server.tickServer(() -> true);
        assertEquals(List.of(alice), recipients());
        // Matching tokens show the client runs the same instance the server played.
        assertEquals(played.token, ClientShaders.CONTROLLER.getInstance("symebex:post/invert").token);
        // With a duration of 3, the first client tick leaves it active and the second removes
        // every instance.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(ClientShaders.CONTROLLER.isActive("symebex:post/invert"));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(ClientShaders.CONTROLLER.instances.isEmpty());

        PacketDistributor.SENT.clear();
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 0, 64, 0);
        ShaderController.entity(npc).play("symebex:render/tint");
        server.tickServer(() -> true);
        assertEquals(Set.of(alice, bob), Set.copyOf(recipients()));
        // The client keeps an entity's shaders in a controller keyed "entity:" plus the entity's
        // UUID.
        assertTrue(ClientShaders.objectController("entity:" + npc.getUUID()).isActive("symebex:render/tint"));

        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client));
        assertNotSame(ShaderManager.SERVER.get("symebex:post/invert"), ShaderManager.forPlayer(alice.getUUID(), "symebex:post/invert"));
        assertSame(ShaderManager.SERVER.get("symebex:post/invert"), ShaderManager.forPlayer(bob.getUUID(), "symebex:post/invert"));

        ShaderController controller = ShaderController.player(alice);
        // An id with no definition is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> controller.play("symebex:post/unknown"));
        // A data pack's definition that is not marked remote stays off the network.
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(server.registryAccess()));
        // Each collected reload listener gets the class path assets as its resource manager, so
        // the test definitions load as a data pack would.
        reload.getListeners().forEach(l -> ((ResourceManagerReloadListener) l).onResourceManagerReload(new ClasspathResources()));
        assertFalse(ShaderManager.SERVER.get("symebex:post/bard_range").remote);
        // The pack's definition exists but is not remote, so playing it on a player is refused
        // like an unknown id.
        assertThrows(IllegalArgumentException.class, () -> controller.play("symebex:post/bard_range"));
    }

    @Test
    void scriptsPlayTuneAndStopShadersAndCastSkillsWhoseShieldCutsItsOwnersDamage() {
        ServerPlayer alice = TestHost.player(server, "Alice", 0);
        client(alice);
        EntityCustomNpc npc = TestHost.npc(server.overworld(), 1, 64, 0);
        ScriptContainer page = ScriptTestHost.page(new ForgeScriptData(), """
            function init(e) {
                var p = e.get("player");
                var fx = p.playShader("symebex:post/hexagram", {duration: 100});
                e.put("set", fx.setUniform("Radius", 3));
                e.put("radius", fx.getUniform("Radius"));
                e.put("stopped", p.stopShader("symebex:post/hexagram"));
                var c = p.getShaderController();
                e.put("shield", c.castShield({reduction: 0.5}));
                e.put("arcane", c.castArcane({}));
            }
            """);
        Map<String, Object> event = new HashMap<>();
        // The script gets the player through the scripting API's entity wrapper, not the raw
        // ServerPlayer.
        event.put("player", NpcAPI.Instance().getIEntity(alice));
        page.run("init", event);
        // The console text is the failure message, so a script error appears in the report.
        assertEquals(true, event.get("set"), page.console.toString());
        assertEquals(3F, ((Number) event.get("radius")).floatValue());
        assertEquals(true, event.get("stopped"));
        ShaderController controller = ShaderController.player(alice);
        assertSame(event.get("shield"), controller.getInstance("symebex:post/plasma_shield"));
        // The arcane cast returns a new hexagram instance, because the script stopped its earlier
        // hexagram before casting.
        assertSame(event.get("arcane"), controller.getInstance("symebex:post/hexagram"));

        alice.hurt(alice.damageSources().mobAttack(npc), 8);
        // The shield's 0.5 reduction halves the 8 damage to 4, so a player at the default 20
        // health drops to 16.
        assertEquals(16F, alice.getHealth());
        // The beam joins the layered circles at age 180.
        for (int i = 0; i < 180; i++) server.tickServer(() -> true);
        assertTrue(controller.isActive("symebex:post/arcane_beam"));

        // An animation running across a loop's wrap still reaches its end value.
        ShaderInstance looped = new ShaderInstance(UUID.randomUUID(), ShaderManager.SERVER.get("symebex:post/hexagram"), "post");
        looped.loop = true;
        looped.setDuration(10);
        looped.setTime(8);
        looped.animateUniform("Radius", 0.1F, 3F, 5, "linear");
        for (int i = 0; i < 5; i++) looped.tick();
        assertEquals(3F, looped.getUniform("Radius"));
        assertFalse(looped.isAnimating("Radius"));
    }
}

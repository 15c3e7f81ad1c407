package top.symebex.testhost;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import bin.cnpcplus.config.CnpcPlusConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import noppes.npcs.CustomEntities;
import noppes.npcs.CustomTabs;
import noppes.npcs.controllers.ServerCloneController;
import noppes.npcs.entity.EntityCustomNpc;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

import top.symebex.client.gui.ButtonFeedback;
import top.symebex.testhost.boot.MixinClassLoader;

// The host's part in the tests: it constructs the mod once, as NeoForge does on the physical
// client, and gives stand-in servers with a temporary world folder, their levels and players, and
// the client of a player.
public final class TestHost {
    private static final String MOD_ID = "symebex";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static Mod mod;

    private TestHost() {}

    // What the host collected while the mod started: its container, the screens bound to menu
    // types, the client reload listeners, the NPC mod's creative tab contents and the subscribers.
    public record Mod(ModContainer container, Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens,
            List<PreparableReloadListener> reloadListeners, List<ItemStack> creativeTab, List<Class<?>> subscribers) {
    }

    // Constructing the mod twice would add every game-bus listener twice, so it happens once.
    public static synchronized Mod mod() {
        if (mod == null) {
            mod = construct();
        }
        return mod;
    }

    private static Mod construct() {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(MOD_ID) {};
        List<ClassNode> annotated = scan();
        List<ClassNode> entries = new ArrayList<>(annotated.stream().filter(node -> annotation(node, MOD) != null
                && MOD_ID.equals(value(annotation(node, MOD), "value", null)) && onClient(annotation(node, MOD), "dist")).toList());
        // The common entry class comes before the one bound to a side.
        entries.sort(Comparator.comparing(node -> value(annotation(node, MOD), "dist", null) != null));
        for (ClassNode node : entries) {
            construct(load(node), modBus, container);
        }
        List<Class<?>> subscribers = new ArrayList<>();
        for (ClassNode node : annotated) {
            AnnotationNode subscriber = annotation(node, SUBSCRIBER);
            if (subscriber != null && MOD_ID.equals(value(subscriber, "modid", MOD_ID)) && onClient(subscriber, "value")) {
                subscribers.add(subscribe(load(node), modBus));
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();
        modBus.post(new RegisterMenuScreensEvent(screens));
        RegisterClientReloadListenersEvent reload = modBus.post(new RegisterClientReloadListenersEvent());
        ResourceKey<CreativeModeTab> tab = ResourceKey.create(
                ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab")),
                ResourceLocation.fromNamespaceAndPath("customnpcs", "cnpcs"));
        BuildCreativeModeTabContentsEvent contents = modBus.post(new BuildCreativeModeTabContentsEvent(CustomTabs.CNPCS.get(), tab));
        return new Mod(container, screens, reload.getListeners(), contents.getEntries(), subscribers);
    }

    // The mod's compiled classes that carry @Mod or @EventBusSubscriber, read without loading them.
    private static List<ClassNode> scan() {
        try {
            Path root = Path.of(TestHost.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            List<ClassNode> found = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    if (annotation(node, MOD) != null
                            || annotation(node, SUBSCRIBER) != null) {
                        found.add(node);
                    }
                }
            }
            return found;
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations != null) {
            for (AnnotationNode a : node.visibleAnnotations) {
                if (a.desc.equals(desc)) return a;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode a, String name, Object fallback) {
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) {
            if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        }
        return fallback;
    }

    // The integrated client runs what is meant for the client; no sides given means both.
    private static boolean onClient(AnnotationNode a, String name) {
        List<?> dists = (List<?>) value(a, name, null);
        return dists == null || dists.stream().anyMatch(d -> Dist.CLIENT.name().equals(((String[]) d)[1]));
    }

    private static Class<?> load(ClassNode node) {
        try {
            return Class.forName(node.name.replace('/', '.'), true, TestHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // The entry class's one public constructor gets the mod bus, the container and the side by type.
    private static void construct(Class<?> entry, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = entry.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = constructor.getParameterTypes()[i];
            args[i] = type == IEventBus.class ? modBus : type == Dist.class ? Dist.CLIENT : container;
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + entry.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Each static listener goes on the mod bus when its event is a mod-bus event, else on the game bus.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Class<?> subscribe(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> type = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class) type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        return subscriber;
    }

    // The classes registered whole on the game bus (register(Class)), read from the bus itself.
    public static Set<String> gameBusClasses() {
        try {
            Field listeners = NeoForge.EVENT_BUS.getClass().getDeclaredField("listeners");
            listeners.setAccessible(true);
            return ((Map<?, ?>) listeners.get(NeoForge.EVENT_BUS)).keySet().stream()
                    .filter(Class.class::isInstance).map(c -> ((Class<?>) c).getName())
                    .collect(Collectors.toCollection(TreeSet::new));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Loads every target class of every mixin config through the loader, so each mixin applies or
    // fails; gives each config's listed mixins that applied to none of their targets.
    public static Map<String, List<String>> applyMixins() {
        Map<String, List<String>> unapplied = new LinkedHashMap<>();
        for (String config : MixinClassLoader.configs()) {
            List<String> missing = new ArrayList<>();
            for (String mixin : listed(config)) {
                for (String target : targets(mixin)) {
                    try {
                        Class.forName(target, false, TestHost.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Mixin notes on the mixin's own class info that it was applied.
                ClassInfo info = ClassInfo.fromCache(mixin);
                if (info == null || info.getAppliedMixins().isEmpty()) missing.add(mixin);
            }
            unapplied.put(config, missing);
        }
        return unapplied;
    }

    // The classes a mixin's @Mixin names, by class literal or by name.
    private static List<String> targets(String mixin) {
        try (InputStream in = TestHost.class.getClassLoader().getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
            AnnotationNode a = node.invisibleAnnotations.stream().filter(n -> n.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
            List<String> targets = new ArrayList<>();
            for (Object type : (List<?>) value(a, "value", List.of())) targets.add(((org.objectweb.asm.Type) type).getClassName());
            for (Object name : (List<?>) value(a, "targets", List.of())) targets.add(((String) name).replace('/', '.'));
            return targets;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // The mixin class names a config lists, common and client.
    private static List<String> listed(String config) {
        try (InputStream in = TestHost.class.getClassLoader().getResourceAsStream(config)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (String side : List.of("mixins", "client")) {
                if (json.has(side)) {
                    for (JsonElement name : json.getAsJsonArray(side)) {
                        names.add(json.get("package").getAsString() + "." + name.getAsString());
                    }
                }
            }
            return names;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MinecraftServer startServer() {
        try {
            mod();
            // NeoForge loads the COMMON configs before a server starts; code on NPC ticks reads them.
            if (!CnpcPlusConfig.SPEC.isLoaded()) CnpcPlusConfig.SPEC.acceptConfig(() -> {});
            // The world sits in its own game folder, so files kept in the server directory stay with it.
            MinecraftServer server = new MinecraftServer(Files.createDirectories(Files.createTempDirectory("symebex-game").resolve("world")));
            ServerLifecycleHooks.setCurrentServer(server);
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // A player joined to the server's overworld; opLevel 0 is a plain player.
    public static ServerPlayer player(MinecraftServer server, String name, int opLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().placeNewPlayer(player);
        if (opLevel > 0) {
            server.getPlayerList().op(profile, opLevel);
        }
        return player;
    }

    // An NPC added to the level at the given position.
    public static EntityCustomNpc npc(Level level, double x, double y, double z) {
        EntityCustomNpc npc = new EntityCustomNpc(CustomEntities.entityCustomNpc, level);
        npc.moveTo(x, y, z);
        level.addFreshEntity(npc);
        return npc;
    }

    // The NPC, with its entity type, stored as a server clone of that name on tab 1.
    public static void saveClone(ServerCloneController controller, EntityCustomNpc npc, String name) {
        CompoundTag clone = npc.saveWithoutId(new CompoundTag());
        clone.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(npc.getType()).toString());
        controller.addClone(clone, name, 1);
    }

    // The events of the type posted on the game bus from now on.
    public static <E extends Event> List<E> posted(Class<E> type) {
        List<E> posted = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(type, posted::add);
        return posted;
    }

    // The payloads of the type sent so far, in the order they were sent.
    public static <T> List<T> sent(Class<T> type) {
        return PacketDistributor.SENT.stream().map(PacketDistributor.Sent::payload).filter(type::isInstance).map(type::cast).toList();
    }

    // The client of the given player: the stand-in Minecraft with no screen open, in the overworld.
    public static Minecraft client(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        ClientPacketListener connection = new ClientPacketListener(mc, player.getGameProfile(), player.server.registryAccess(), null);
        mc.level = new ClientLevel(connection, Level.OVERWORLD);
        mc.player = new LocalPlayer(mc, mc.level, connection);
        return mc;
    }

    // The client is shared by every test: leave it without screen, player or level.
    public static void closeClient() {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
    }

    // Presses of the mod's buttons run after their 40 ms of pressed feedback.
    public static void press(AbstractButton button) throws InterruptedException {
        button.onPress();
        Thread.sleep(50);
        ButtonFeedback.tick();
    }

    // Starts the mod and a server inside the mixin-applying loader and prints what was registered.
    public static void main(String[] args) throws Exception {
        ClassLoader loader = MixinClassLoader.get();
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName(TestHost.class.getName(), true, loader).getMethod("print").invoke(null);
        // Script engines and schedulers may leave threads behind.
        System.exit(0);
    }

    public static void print() {
        Mod mod = mod();
        MinecraftServer server = startServer();
        mod.container().getConfigs().forEach(c -> System.out.println("config " + c.getType() + " " + c.getFileName()));
        System.out.println("config screen factory: " + mod.container().getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class).isPresent());
        for (PacketFlow flow : PacketFlow.values()) {
            List<String> ids = NetworkRegistry.getRegistrations().values().stream()
                    .filter(r -> r.allows(flow)).map(r -> r.type().id().toString()).toList();
            System.out.println("payloads " + flow + " (" + ids.size() + "): " + String.join(" ", ids));
        }
        print("menus", BuiltInRegistries.MENU);
        System.out.println("menu screens bound: " + mod.screens().size());
        print("recipe serializers", BuiltInRegistries.RECIPE_SERIALIZER);
        print("items", BuiltInRegistries.ITEM);
        System.out.println("creative tab cnpcs: " + mod.creativeTab().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList());
        System.out.println("client reload listeners: " + mod.reloadListeners().size());
        System.out.println("commands: " + server.getCommands().getDispatcher().getRoot().getChildren().stream().map(n -> n.getName()).sorted().toList());
        Set<String> game = gameBusClasses();
        System.out.println("game-bus handler classes (" + game.size() + "): " + String.join(" ", game));
        System.out.println("@EventBusSubscriber classes (" + mod.subscribers().size() + "): "
                + mod.subscribers().stream().map(Class::getName).collect(Collectors.joining(" ")));
        applyMixins().forEach((config, missing) -> System.out.println("mixins " + config + ": "
                + (listed(config).size() - missing.size()) + " of " + listed(config).size() + " applied" + (missing.isEmpty() ? "" : ", not applied: " + missing)));
    }

    private static void print(String what, Registry<?> registry) {
        List<String> ids = registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).map(ResourceLocation::toString).sorted().toList();
        System.out.println(what + " (" + ids.size() + "): " + String.join(" ", ids));
    }
}

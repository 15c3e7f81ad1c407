// Stand-in for Minecraft's MinecraftServer: only what this project uses.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;

// A server a test can build around a world folder: the three vanilla levels, a player list,
// recipes, a task queue run on the thread that built it, and a tick counter.
public class MinecraftServer implements Executor, AutoCloseable, net.minecraft.commands.CommandSource {
    private final Path worldFolder;
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread;
    private int tickCount;
    private boolean running = true;
    private boolean stopped;
    private ResourceManager resourceManager = ResourceManager.Empty.INSTANCE;
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands(net.minecraft.commands.Commands.CommandSelection.DEDICATED, null);
    // Stand-in record for tests: what was sent to the server console.
    public final java.util.List<Component> consoleMessages = new java.util.ArrayList<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.serverThread = Thread.currentThread();
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /**
     * This is derived from the world folder: its absolute parent, or the folder itself if it has
     * none. Minecraft returns the directory the server was started in.
     */
    public Path getServerDirectory() {
        return worldFolder.toAbsolutePath().getParent() == null ? worldFolder : worldFolder.toAbsolutePath().getParent();
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager manager) {
        this.resourceManager = manager;
    }

    // Levels
    public final ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public GameRules getGameRules() {
        return overworld().getGameRules();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public String[] getPlayerNames() {
        return playerList.getPlayerNamesArray();
    }

    // Permissions
    public int getOperatorUserPermissionLevel() {
        // This is fixed at 4, whereas a dedicated server in Minecraft reads it from its server
        // properties.
        return 4;
    }

    /**
     * This is fixed at 2, whereas Minecraft reads it from the server properties.
     */
    public int getFunctionCompilationLevel() {
        return 2;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public boolean isSingleplayer() {
        return false;
    }

    public boolean isDedicatedServer() {
        return true;
    }

    // Threading: work from another thread is queued and run on the server thread.
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    public Thread getRunningThread() {
        return serverThread;
    }

    public void setRunningThread(Thread thread) {
        this.serverThread = thread;
    }

    @Override
    public void execute(Runnable task) {
        if (!isSameThread() && !stopped) pendingTasks.add(task);
        else task.run();
    }

    public void tell(Runnable task) {
        pendingTasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.supplyAsync(() -> {
            task.run();
            return null;
        }, this);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, this);
    }

    public void executeBlocking(Runnable task) {
        if (isSameThread()) task.run();
        else submit(task).join();
    }

    /**
     * The oldest task runs at once; Minecraft may hold a task back while the server has no spare
     * time.
     */
    public boolean pollTask() {
        Runnable task = pendingTasks.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    public void runAllTasks() {
        while (pollTask()) {
            // keep running until the queue is empty
        }
    }

    public int getPendingTasksCount() {
        return pendingTasks.size();
    }

    // Ticking
    public int getTickCount() {
        return tickCount;
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        // NeoForge posts the tick events around each server tick.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(hasTimeLeft, this));
        // Queued tasks run at the start of each tick, whereas Minecraft drains them between ticks
        // in its main loop; no autosave happens here.
        runAllTasks();
        tickCount++;
        tickChildren(hasTimeLeft);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tickChildren(BooleanSupplier hasTimeLeft) {
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        playerList.tick();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The wait flag is ignored; Minecraft joins the server thread when it is true.
     */
    public void halt(boolean wait) {
        running = false;
    }

    /**
     * Player data is not saved first, unlike Minecraft, which saves the player list before
     * removing the players.
     */
    public void stopServer() {
        running = false;
        saveAllChunks(true, true, true);
        playerList.removeAll();
        stopped = true;
    }

    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) level.save(null, flush, level.noSave() && !forced);
        return true;
    }

    public boolean saveEverything(boolean suppressLog, boolean flush, boolean forced) {
        playerList.saveAll();
        return saveAllChunks(suppressLog, flush, forced);
    }

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new net.minecraft.commands.CommandSourceStack(this, net.minecraft.world.phys.Vec3.atLowerCornerOf(level.getSharedSpawnPos()),
                net.minecraft.world.phys.Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The message is recorded in consoleMessages rather than logged as in Minecraft.
        consoleMessages.add(message);
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    /**
     * This is fixed, whereas Minecraft reads the message of the day from the server properties.
     */
    public String getMotd() {
        return "A Minecraft Server";
    }

    public String getServerVersion() {
        return "1.21.1";
    }

    @Override
    public void close() {
        if (!stopped) stopServer();
    }
}

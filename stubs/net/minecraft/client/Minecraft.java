// Stand-in for Minecraft's Minecraft: the client singleton holding the window, font, options, player, level, screen and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    /**
     * This is fixed to false here, while Minecraft sets it from whether the platform is macOS.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final net.minecraft.client.gui.Gui gui = new net.minecraft.client.gui.Gui();
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ItemColors itemColors = new ItemColors();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer(20.0F, 0L);
    private ResourceManager resourceManager;
    private MinecraftServer singleplayerServer;
    private boolean pause;

    // A new client becomes the instance that getInstance() returns.
    public Minecraft(int width, int height, ResourceManager resourceManager) {
        instance = this;
        this.resourceManager = resourceManager;
        this.window = new Window(width, height);
        this.window.setGuiScale(window.calculateScale(options.guiScale().get(), isEnforceUnicode()));
        this.mainRenderTarget = new MainTarget(window.getWidth(), window.getHeight());
        this.textureManager = new TextureManager(resourceManager);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        this.particleEngine = new ParticleEngine(null, textureManager);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, textureManager, itemRenderer, font);
    }

    public Minecraft() {
        this(854, 480, null);
    }

    public static Minecraft getInstance() {
        // Minecraft only returns the stored instance. This stub instead builds a default 854 by
        // 480 client with no resource manager when none exists yet, and that constructor stores
        // itself as the instance.
        if (instance == null) {
            new Minecraft();
        }
        return instance;
    }

    public void setScreen(Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // Runs on the calling thread: the stand-in has no separate render thread.
    public void execute(Runnable task) {
        task.run();
    }

    public void tell(Runnable task) {
        // Runs at once, like execute, where Minecraft queues the task for its own thread.
        task.run();
    }

    public boolean isSameThread() {
        // Always true here, because execute and tell run every task on the caller's thread.
        return true;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public boolean isPaused() {
        return pause;
    }

    public void pauseGame(boolean pauseOnly) {
        // pauseOnly is ignored and no pause screen opens. This only sets the flag that isPaused
        // reads, where Minecraft opens its pause screen.
        pause = true;
    }

    public boolean isEnforceUnicode() {
        return options.forceUnicodeFont().get();
    }

    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), isEnforceUnicode()));
        if (screen != null) {
            screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        mainRenderTarget.resize(window.getWidth(), window.getHeight(), ON_OSX);
        gameRenderer.resize(window.getWidth(), window.getHeight());
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }
}

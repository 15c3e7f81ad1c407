package bin.cnpcplus;

import bin.cnpcplus.command.CmdPlayerData;
import bin.cnpcplus.config.CnpcPlusConfig;
import bin.cnpcplus.craftingview.network.CraftingViewNetwork;
import bin.cnpcplus.leakfix.MarkDataCleanup;
import bin.cnpcplus.playerdata.PlayerAutoSave;
import bin.cnpcplus.playerdata.PlayerDataLifecycle;
import bin.cnpcplus.playerdata.PlayerRespawnFix;
import bin.cnpcplus.playerdata.PlayerTrackingCleanup;
import bin.cnpcplus.recipe.RecipeGlobalBootstrap;
import bin.cnpcplus.smelting.SmeltingMenus;
import bin.cnpcplus.smelting.SmeltingRecipeBootstrap;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import top.symebex.ai.PursuitLimit;
import top.symebex.anvil.AnvilCraftHandler;
import top.symebex.anvil.AnvilMenus;
import top.symebex.anvil.AnvilRecipeRegistry;
import top.symebex.clone.CloneEditorPacket;
import top.symebex.config.NpcAiOptimizerConfig;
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
import top.symebex.villagertrade.TradeDataStore;

// Mod entry.
@Mod(SymeBex.MODID)
public class SymeBex
{
    // Define mod id in a common place for everything to reference
    public static final String MODID = "symebex";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();
    // Registers configs, network payloads, menus, serializers and the game-bus event handlers.
    public SymeBex(IEventBus modEventBus, ModContainer modContainer) {
        // With no file name given, NeoForge names this COMMON config after the mod id and type, so
        // the second COMMON config below needs its own file name to avoid clashing with it.
        modContainer.registerConfig(ModConfig.Type.COMMON, CnpcPlusConfig.SPEC);

        // NPC AI pursuit/navigation settings, kept in their own file.
        modContainer.registerConfig(ModConfig.Type.COMMON, NpcAiOptimizerConfig.SPEC, "symebex-ai.toml");

        // Network payloads are hooked onto the mod bus here, during construction, before that bus
        // fires its registration events.
        CraftingViewNetwork.register(modEventBus);
        // Quest trigger registrations; the client overlay registers in SymeBexClient.
        ModRegistry.register(modEventBus);

        // NPC pursuit target filter, at LOWEST so it runs after other target listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PursuitLimit::filterTarget);

        // Each menu type is created when its register method receives the registration event. The
        // client screens in SymeBexClient bind to these same TYPE fields, so a menu added here
        // needs a matching screen there.
        modEventBus.addListener(SmeltingMenus::register);
        modEventBus.addListener(AnvilMenus::register);
        modEventBus.addListener(SmithingMenus::register);
        modEventBus.addListener(DropMenus::register);
        modEventBus.addListener(StationMenu::register);
        // Recipe serializers go on the mod bus too, unlike the game-bus handler classes below.
        SmithingSerializers.register(modEventBus);
        // Registering a class rather than an instance subscribes only its static @SubscribeEvent
        // methods, so these handlers keep no per-instance state.
        NeoForge.EVENT_BUS.register(RecipeGlobalBootstrap.class);
        NeoForge.EVENT_BUS.register(ShaderController.class);
        NeoForge.EVENT_BUS.register(CloneEditorPacket.class);
        NeoForge.EVENT_BUS.register(SmeltingRecipeBootstrap.class);
        NeoForge.EVENT_BUS.register(AnvilCraftHandler.class);
        NeoForge.EVENT_BUS.register(AnvilRecipeRegistry.class);
        NeoForge.EVENT_BUS.register(SmithingRecipeBootstrap.class);
        NeoForge.EVENT_BUS.register(DropRecipeRegistry.class);
        NeoForge.EVENT_BUS.register(DropCraftHandler.class);
        NeoForge.EVENT_BUS.register(DropFxEngine.class);
        NeoForge.EVENT_BUS.register(ProjectileFxTracker.class);
        NeoForge.EVENT_BUS.register(TradeDataStore.class);
        NeoForge.EVENT_BUS.register(ScoreboardFixListener.class);
        NeoForge.EVENT_BUS.register(QuestProgression.class);
        NeoForge.EVENT_BUS.register(QuestDamageLedger.class);
        NeoForge.EVENT_BUS.register(NoppesCommandBlockAccess.class);

        // Player data save, respawn and cleanup handlers, plus the command class that works on the
        // same data.
        NeoForge.EVENT_BUS.register(PlayerDataLifecycle.class);
        NeoForge.EVENT_BUS.register(PlayerAutoSave.class);
        NeoForge.EVENT_BUS.register(PlayerRespawnFix.class);
        NeoForge.EVENT_BUS.register(CmdPlayerData.class);
        NeoForge.EVENT_BUS.register(MarkDataCleanup.class);
        NeoForge.EVENT_BUS.register(PlayerTrackingCleanup.class);
    }
}

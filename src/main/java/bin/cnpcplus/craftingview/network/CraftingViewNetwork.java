/*
 * Defines the mod's client-server packet set in one place. register only adds onRegister to the
 * mod bus, so it has to be called while the mod is being constructed, before NeoForge fires the
 * payload registration event. onRegister then binds every packet type to its stream codec and
 * handler under the symebex namespace. playToServer entries are packets the client sends and the
 * server handles; playToClient entries go the other way. Most features come as a group of
 * server-bound packets (open, save, remove, select, request list) paired with a client-bound sync,
 * reply or snapshot packet.
 */
package bin.cnpcplus.craftingview.network;

import bin.cnpcplus.follower.network.PacketFollowerDismiss;
import bin.cnpcplus.invpage.network.PacketNpcInvPage;
import bin.cnpcplus.linked.network.PacketLinkedScriptSync;
import bin.cnpcplus.linked.network.PacketLinkedScriptSyncQuery;
import bin.cnpcplus.linked.network.PacketLinkedScriptSyncState;
import bin.cnpcplus.smelting.network.PacketSmeltingAction;
import bin.cnpcplus.smelting.network.PacketSmeltingSync;
import bin.cnpcplus.trader.network.PacketTraderPage;
import bin.cnpcplus.trader.network.PacketTraderPageSync;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.symebex.anvil.network.PacketAnvilRemove;
import top.symebex.anvil.network.PacketAnvilRequestList;
import top.symebex.anvil.network.PacketAnvilSave;
import top.symebex.anvil.network.PacketAnvilSelect;
import top.symebex.anvil.network.PacketAnvilSync;
import top.symebex.anvil.network.PacketOpenAnvilGui;
import top.symebex.bossbar.BossBarPacket;
import top.symebex.clone.CloneEditorPacket;
import top.symebex.clone.ClonePreviewPacket;
import top.symebex.craftingview.RecipeDeltaPacket;
import top.symebex.debug.DebugToolPacket;
import top.symebex.drop.network.PacketDropRemove;
import top.symebex.drop.network.PacketDropRequestList;
import top.symebex.drop.network.PacketDropSave;
import top.symebex.drop.network.PacketDropSelect;
import top.symebex.drop.network.PacketDropSync;
import top.symebex.drop.network.PacketOpenDropGui;
import top.symebex.questtrigger.network.PacketOpenTriggerGui;
import top.symebex.questtrigger.network.PacketSaveTriggerData;
import top.symebex.shader.ShaderCatalogPacket;
import top.symebex.shader.ShaderPacket;
import top.symebex.smithing.network.PacketOpenSmithingGui;
import top.symebex.smithing.network.PacketSmithingRemove;
import top.symebex.smithing.network.PacketSmithingRequestList;
import top.symebex.smithing.network.PacketSmithingSave;
import top.symebex.smithing.network.PacketSmithingSelect;
import top.symebex.smithing.network.PacketSmithingSync;
import top.symebex.station.StationPacket;
import top.symebex.transport.network.PacketTransportImageChunk;
import top.symebex.transport.network.PacketTransportImageRequest;
import top.symebex.transport.network.PacketTransportImageResponse;
import top.symebex.transport.network.PacketTransportImageUpload;
import top.symebex.transport.network.PacketTransportMetaRequest;
import top.symebex.transport.network.PacketTransportMetaResponse;
import top.symebex.transport.network.PacketTransportMetaSave;
import top.symebex.transport.network.PacketTransportTravel;
import top.symebex.villagertrade.network.PacketEditInventoryCommit;
import top.symebex.wand.network.WandNpcPacket;

/**
 * Registers the mod's custom payloads between client and server.
 */
public final class CraftingViewNetwork {

    /**
     * The private constructor keeps the class from being instantiated, since it only holds static
     * registration code.
     */
    private CraftingViewNetwork() {}

    /** Registers the payload handlers on the given mod bus. */
    public static void register(IEventBus modBus) {
        // RegisterPayloadHandlersEvent is posted on the mod bus rather than on NeoForge.EVENT_BUS,
        // which is why the caller passes the mod bus here.
        modBus.addListener(CraftingViewNetwork::onRegister);
    }

    /**
     * Each call below binds a payload TYPE to the codec that writes and reads it and to the
     * handler run when it arrives on the receiving side. Adding a packet means adding one line
     * here with the right direction.
     */
    private static void onRegister(RegisterPayloadHandlersEvent event) {
        // Optional: connections without this channel are still allowed.
        PayloadRegistrar registrar = event.registrar("symebex").versioned("1").optional();
        // The carpentry packets live in this package, so they need no import: a server-bound list
        // request is paired with a client-bound recipe packet.
        registrar.playToServer(PacketCarpentryRequestList.TYPE, PacketCarpentryRequestList.STREAM_CODEC,
            PacketCarpentryRequestList::handle);
        registrar.playToClient(PacketCarpentryRecipe.TYPE, PacketCarpentryRecipe.STREAM_CODEC,
            PacketCarpentryRecipe::handle);
        // Quest trigger data is saved from client to server, while the open-GUI packet travels
        // server to client, so the trigger GUI opens on the server's instruction.
        registrar.playToServer(PacketSaveTriggerData.TYPE, PacketSaveTriggerData.STREAM_CODEC,
            PacketSaveTriggerData::handle);
        registrar.playToClient(PacketOpenTriggerGui.TYPE, PacketOpenTriggerGui.STREAM_CODEC,
            PacketOpenTriggerGui::handle);
        // Recipe deltas only flow from server to client; this set has no request packet for them.
        registrar.playToClient(RecipeDeltaPacket.TYPE, RecipeDeltaPacket.STREAM_CODEC,
            RecipeDeltaPacket::handle);
        // Shaders reach the client as ShaderPacket, and ShaderCatalogPacket is the only shader
        // packet the client sends.
        registrar.playToClient(ShaderPacket.TYPE, ShaderPacket.STREAM_CODEC,
            ShaderPacket::handle);
        registrar.playToServer(ShaderCatalogPacket.TYPE, ShaderCatalogPacket.STREAM_CODEC,
            ShaderCatalogPacket::handle);
        // StationPacket and its nested Sync type are separate payloads, each with its own TYPE, so
        // one outer class can carry both directions. The wand, clone editor, debug tool and clone
        // preview packets below use the same pattern.
        registrar.playToServer(StationPacket.TYPE, StationPacket.STREAM_CODEC, StationPacket::handle);
        registrar.playToClient(StationPacket.Sync.TYPE, StationPacket.Sync.STREAM_CODEC, StationPacket.Sync::handle);
        registrar.playToServer(WandNpcPacket.TYPE, WandNpcPacket.STREAM_CODEC, WandNpcPacket::handle);
        // The clone editor has two server-bound packets, the edit packet and Close, and two
        // client-bound ones, Reply and Page.
        registrar.playToServer(CloneEditorPacket.TYPE, CloneEditorPacket.STREAM_CODEC, CloneEditorPacket::handle);
        registrar.playToServer(CloneEditorPacket.Close.TYPE, CloneEditorPacket.Close.STREAM_CODEC, CloneEditorPacket.Close::handle);
        registrar.playToClient(CloneEditorPacket.Reply.TYPE, CloneEditorPacket.Reply.STREAM_CODEC, CloneEditorPacket.Reply::handle);
        registrar.playToClient(CloneEditorPacket.Page.TYPE, CloneEditorPacket.Page.STREAM_CODEC, CloneEditorPacket.Page::handle);
        // CopyRiders is server-bound like the base WandNpcPacket, while Snapshot and FreezeState
        // are client-bound.
        registrar.playToServer(WandNpcPacket.CopyRiders.TYPE, WandNpcPacket.CopyRiders.STREAM_CODEC, WandNpcPacket.CopyRiders::handle);
        registrar.playToClient(WandNpcPacket.Snapshot.TYPE, WandNpcPacket.Snapshot.STREAM_CODEC, WandNpcPacket.Snapshot::handle);
        registrar.playToClient(WandNpcPacket.FreezeState.TYPE, WandNpcPacket.FreezeState.STREAM_CODEC, WandNpcPacket.FreezeState::handle);
        registrar.playToServer(DebugToolPacket.TYPE, DebugToolPacket.STREAM_CODEC, DebugToolPacket::handle);
        registrar.playToClient(DebugToolPacket.Snapshot.TYPE, DebugToolPacket.Snapshot.STREAM_CODEC, DebugToolPacket.Snapshot::handle);
        registrar.playToServer(ClonePreviewPacket.TYPE, ClonePreviewPacket.STREAM_CODEC, ClonePreviewPacket::handle);
        registrar.playToClient(ClonePreviewPacket.Snapshot.TYPE, ClonePreviewPacket.Snapshot.STREAM_CODEC, ClonePreviewPacket.Snapshot::handle);
        // BossBarPacket is client-bound only and has no server-bound counterpart here.
        registrar.playToClient(BossBarPacket.TYPE, BossBarPacket.STREAM_CODEC, BossBarPacket::handle);
        registrar.playToServer(PacketFillCraftingGrid.TYPE, PacketFillCraftingGrid.STREAM_CODEC, PacketFillCraftingGrid::handle);
        // PacketTraderPage goes to the server and PacketTraderPageSync carries trader page state
        // back; the inventory page and follower dismiss packets are server-bound only.
        registrar.playToServer(PacketTraderPage.TYPE, PacketTraderPage.STREAM_CODEC, PacketTraderPage::handle);
        registrar.playToServer(PacketNpcInvPage.TYPE, PacketNpcInvPage.STREAM_CODEC, PacketNpcInvPage::handle);
        registrar.playToServer(PacketFollowerDismiss.TYPE, PacketFollowerDismiss.STREAM_CODEC, PacketFollowerDismiss::handle);
        registrar.playToClient(PacketTraderPageSync.TYPE, PacketTraderPageSync.STREAM_CODEC, PacketTraderPageSync::handle);
        // Smelting pairs a server-bound action packet with a client-bound sync packet.
        registrar.playToServer(PacketSmeltingAction.TYPE, PacketSmeltingAction.STREAM_CODEC, PacketSmeltingAction::handle);
        registrar.playToClient(PacketSmeltingSync.TYPE, PacketSmeltingSync.STREAM_CODEC, PacketSmeltingSync::handle);
        // Anvil, smithing and drop recipes each register the same six packets: open GUI, save,
        // remove, request list and select are server-bound, and only Sync is client-bound. Keeping
        // the three blocks parallel makes a missing or misdirected entry easy to spot.
        registrar.playToServer(PacketOpenAnvilGui.TYPE, PacketOpenAnvilGui.STREAM_CODEC, PacketOpenAnvilGui::handle);
        registrar.playToServer(PacketAnvilSave.TYPE, PacketAnvilSave.STREAM_CODEC, PacketAnvilSave::handle);
        registrar.playToServer(PacketAnvilRemove.TYPE, PacketAnvilRemove.STREAM_CODEC, PacketAnvilRemove::handle);
        registrar.playToClient(PacketAnvilSync.TYPE, PacketAnvilSync.STREAM_CODEC, PacketAnvilSync::handle);
        registrar.playToServer(PacketAnvilRequestList.TYPE, PacketAnvilRequestList.STREAM_CODEC, PacketAnvilRequestList::handle);
        registrar.playToServer(PacketAnvilSelect.TYPE, PacketAnvilSelect.STREAM_CODEC, PacketAnvilSelect::handle);
        // This block has the same six-packet layout as the anvil block above.
        registrar.playToServer(PacketOpenSmithingGui.TYPE, PacketOpenSmithingGui.STREAM_CODEC, PacketOpenSmithingGui::handle);
        registrar.playToServer(PacketSmithingSave.TYPE, PacketSmithingSave.STREAM_CODEC, PacketSmithingSave::handle);
        registrar.playToServer(PacketSmithingRemove.TYPE, PacketSmithingRemove.STREAM_CODEC, PacketSmithingRemove::handle);
        registrar.playToClient(PacketSmithingSync.TYPE, PacketSmithingSync.STREAM_CODEC, PacketSmithingSync::handle);
        registrar.playToServer(PacketSmithingRequestList.TYPE, PacketSmithingRequestList.STREAM_CODEC, PacketSmithingRequestList::handle);
        registrar.playToServer(PacketSmithingSelect.TYPE, PacketSmithingSelect.STREAM_CODEC, PacketSmithingSelect::handle);
        // The drop block also uses the six-packet layout, ending with the server-bound select
        // packet.
        registrar.playToServer(PacketOpenDropGui.TYPE, PacketOpenDropGui.STREAM_CODEC, PacketOpenDropGui::handle);
        registrar.playToServer(PacketDropSave.TYPE, PacketDropSave.STREAM_CODEC, PacketDropSave::handle);
        registrar.playToServer(PacketDropRemove.TYPE, PacketDropRemove.STREAM_CODEC, PacketDropRemove::handle);
        registrar.playToClient(PacketDropSync.TYPE, PacketDropSync.STREAM_CODEC, PacketDropSync::handle);
        registrar.playToServer(PacketDropRequestList.TYPE, PacketDropRequestList.STREAM_CODEC, PacketDropRequestList::handle);
        registrar.playToServer(PacketDropSelect.TYPE, PacketDropSelect.STREAM_CODEC, PacketDropSelect::handle);
        // For transport metadata, the request and save packets are server-bound and the response
        // is client-bound; PacketTransportTravel is also server-bound.
        registrar.playToServer(PacketTransportMetaRequest.TYPE, PacketTransportMetaRequest.STREAM_CODEC, PacketTransportMetaRequest::handle);
        registrar.playToClient(PacketTransportMetaResponse.TYPE, PacketTransportMetaResponse.STREAM_CODEC, PacketTransportMetaResponse::handle);
        registrar.playToServer(PacketTransportMetaSave.TYPE, PacketTransportMetaSave.STREAM_CODEC, PacketTransportMetaSave::handle);
        registrar.playToServer(PacketTransportTravel.TYPE, PacketTransportTravel.STREAM_CODEC, PacketTransportTravel::handle);
        // For transport images, the request is server-bound and the response client-bound, and
        // both the upload packet and the chunk packet go to the server.
        registrar.playToServer(PacketTransportImageRequest.TYPE, PacketTransportImageRequest.STREAM_CODEC, PacketTransportImageRequest::handle);
        registrar.playToClient(PacketTransportImageResponse.TYPE, PacketTransportImageResponse.STREAM_CODEC, PacketTransportImageResponse::handle);
        registrar.playToServer(PacketTransportImageUpload.TYPE, PacketTransportImageUpload.STREAM_CODEC, PacketTransportImageUpload::handle);
        registrar.playToServer(PacketTransportImageChunk.TYPE, PacketTransportImageChunk.STREAM_CODEC, PacketTransportImageChunk::handle);
        // Inventory edits are committed from the client, and this set has no matching sync packet.
        registrar.playToServer(PacketEditInventoryCommit.TYPE, PacketEditInventoryCommit.STREAM_CODEC, PacketEditInventoryCommit::handle);
        // Of the three linked-script packets, sync and query are server-bound and
        // PacketLinkedScriptSyncState is the only client-bound one.
        registrar.playToServer(PacketLinkedScriptSync.TYPE, PacketLinkedScriptSync.STREAM_CODEC, PacketLinkedScriptSync::handle);
        registrar.playToServer(PacketLinkedScriptSyncQuery.TYPE, PacketLinkedScriptSyncQuery.STREAM_CODEC, PacketLinkedScriptSyncQuery::handle);
        registrar.playToClient(PacketLinkedScriptSyncState.TYPE, PacketLinkedScriptSyncState.STREAM_CODEC, PacketLinkedScriptSyncState::handle);
    }
}

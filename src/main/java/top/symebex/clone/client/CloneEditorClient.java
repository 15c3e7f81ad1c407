/*
 * Client-side control of editing a clone backup inside the NPC editor GUI. begin backs up a local
 * clone under a new name if needed and sends an open request whose nanoTime id is held in pending.
 * accept either opens the editor, building a client-side NPC from the returned data and moving the
 * id into session, or handles a save reply. close and tick end a session or an abandoned request,
 * send the close packet and remember the id in SAVING so its save reply is still taken. All state
 * is static, with zero meaning no pending request or no session, and logout resets it.
 */
package top.symebex.clone.client;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import noppes.npcs.client.ClientProxy;
import noppes.npcs.client.NoppesUtil;
import noppes.npcs.client.controllers.ClientCloneController;
import noppes.npcs.client.gui.mainmenu.GuiNpcDisplay;
import noppes.npcs.client.gui.util.GuiNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.IGuiInterface;

import org.slf4j.LoggerFactory;

import top.symebex.clone.CloneEditorPacket;
import top.symebex.clone.CloneMounts;
import top.symebex.clone.ClonePreviewData;

public final class CloneEditorClient {
    /**
     * source is the screen that started the open request; editor is the screen currently showing
     * the editing session.
     */
    private static Screen source, editor;
    private static long pending, session;
    /**
     * Ids of closed sessions whose save reply is still accepted; each one is removed when its
     * reply arrives.
     */
    private static final Set<Long> SAVING = new HashSet<>();
    private static EntityNPCInterface editing;
    private CloneEditorClient() {}

    public static boolean isEditing(EntityNPCInterface npc) { return editing != null && editing == npc; }
    public static boolean isPending(Screen screen) { return pending != 0 && source == screen; }

    /**
     * Only one open request may be in flight. With server true, the clone data stays on the server
     * and none is sent.
     */
    public static void begin(Screen screen, boolean server, boolean captured, int tab, String name, CompoundTag data) {
        if (pending != 0) return;
        try {
            // Resolve and snapshot before the request leaves the client.
            if (!ClonePreviewData.validSelection(tab, name)) throw new IOException("invalid clone name");
            if (!server) {
                ClientCloneController c = ClientCloneController.Instance;
                // Copies a tag passed in, so the caller's tag is never changed.
                CompoundTag copy = data == null ? c.getCloneData(null, name, tab) : data.copy();
                CloneMounts.members(copy);
                // The name used from here on, and sent, is the one uniqueName returns for this
                // tab.
                name = CloneEditorPacket.uniqueName(c, tab, name);
                copy = copy.copy();
                copy.remove("SymeBexCloneSource");
                long before = c.lastLoaded;
                c.addClone(copy.copy(), name, tab);
                // An unchanged lastLoaded after addClone is taken to mean the local backup was not
                // written, and the request is never sent.
                if (before == c.lastLoaded) throw new IOException("local backup save failed");
                data = copy;
            }
            pending = System.nanoTime(); source = screen;
            CloneEditorPacket.send(pending, server, captured, tab, name, server ? null : data);
        } catch (IOException | RuntimeException e) { message("symebex.clone.editFailed"); }
    }

    public static void accept(CloneEditorPacket.Reply reply) {
        Minecraft mc = Minecraft.getInstance();
        if (!reply.opening()) {
            // A save reply counts only if its id was waiting in SAVING, which is removed so it
            // counts once, or if it belongs to the live session.
            if (!SAVING.remove(reply.request()) && reply.request() != session) return;
            if (reply.data() == null) { message("symebex.clone.editSaveFailed"); return; }
            // For local clones, the saved result is written back into the client clone controller.
            if (!reply.serverSide()) {
                ClientCloneController c = ClientCloneController.Instance; long before = c.lastLoaded;
                c.addClone(reply.data().copy(), reply.name(), reply.tab());
                if (before == c.lastLoaded) { message("symebex.clone.editSaveFailed"); return; }
            }
            message("symebex.clone.backupSaved", reply.name()); return;
        }
        // The reply is stale, or the user has left the screen that asked for it. The server side
        // of that request is closed, and pending is cleared only if it was the current request.
        if (reply.request() != pending || mc.screen != source) {
            if (mc.getConnection() != null) CloneEditorPacket.close(reply.request());
            if (reply.request() == pending) { pending = 0; source = null; }
            return;
        }
        if (source instanceof GuiBasic g && g.getButton(91) != null) g.getButton(91).setEnabled(true);
        pending = 0; source = null;
        if (reply.data() == null) { message("symebex.clone.editFailed"); return; }
        EntityType<?> type = EntityType.byString(reply.data().getString("SymeBexPreviewType")).orElse(null);
        var created = mc.level != null && type != null ? type.create(mc.level) : null;
        EntityNPCInterface npc = created instanceof EntityNPCInterface made ? made : null;
        // If no NPC entity can be built from the returned type, the server side is closed, so the
        // request does not stay open.
        if (npc == null) { CloneEditorPacket.close(reply.request()); message("symebex.clone.editFailed"); return; }
        npc.readSpawnData(reply.data());
        // The open request id becomes the session id, which later save and page replies must
        // match.
        editing = npc; session = reply.request(); NoppesUtil.setLastNpc(npc);
        editor = new GuiNpcDisplay(npc); mc.setScreen(editor);
        message("symebex.clone.editingBackup", reply.name());
    }

    /**
     * Returns true when it has taken over closing a top-level editor or source screen, and false
     * for nested pages so they close normally. The finally block runs even after the save-failure
     * return, so state is always reset, the id is added to SAVING and the close packet is sent.
     */
    public static boolean close(Screen screen) {
        boolean opening = isPending(screen);
        if (!opening && (session == 0 || screen != editor)) return false;
        if (((IGuiInterface)screen).getWrapper().parent != null) return false;
        Minecraft mc = Minecraft.getInstance(); long request = opening ? pending : session;
        try {
            if (!opening) { GuiTextFieldNop.unfocus(); ((IGuiInterface)screen).save(); }
        } catch (RuntimeException e) {
            LoggerFactory.getLogger("symebex").error("[clone] Closing backup editor after save failure", e);
            message("symebex.clone.editSaveFailed"); return true;
        } finally { pending = 0; source = null; session = 0; editing = null; editor = null; SAVING.add(request);
            NoppesUtil.setLastNpc(null); mc.setScreen(null); if (mc.getConnection() != null) CloneEditorPacket.close(request); }
        return true;
    }

    /**
     * Follows a page change sent by the server for the live session. The block position is packed
     * into a buffer the way ClientProxy.getGui expects.
     */
    public static void page(CloneEditorPacket.Page reply) {
        Minecraft mc = Minecraft.getInstance();
        if (reply.request() != session || session == 0 || mc.screen != editor) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBlockPos(reply.pos());
        Screen next = ClientProxy.getGui(reply.guiType(), editing, buf);
        if (next != null) { editor = next; mc.setScreen(next); }
    }

    @SubscribeEvent public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The user navigated away before the open reply arrived, so the request is abandoned and
        // closed on the server.
        if (pending != 0 && mc.screen != source) {
            long request = pending; pending = 0; source = null;
            if (mc.getConnection() != null) CloneEditorPacket.close(request);
        }
        if (session == 0 || mc.screen == editor) return;
        // Another NPC GUI page for the same edited NPC becomes the session's editor screen. Any
        // other screen ends the session the way close does, but without calling save.
        if (mc.screen instanceof GuiNPCInterface page && isEditing(page.npc)) editor = mc.screen;
        else { long request = session; session = 0; editing = null; editor = null; SAVING.add(request);
            NoppesUtil.setLastNpc(null); if (mc.getConnection() != null) CloneEditorPacket.close(request); }
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Only local state is cleared here; no close packets are sent while the connection is
        // going down.
        pending = 0; session = 0; source = null; editor = null; editing = null; SAVING.clear();
    }
    private static void message(String key, Object... args) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(Component.translatable(key, args), false);
    }
}

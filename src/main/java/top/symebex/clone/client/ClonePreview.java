/*
 * Renders a live preview of the selected clone inside a box in a GUI screen. select records the
 * choice and takes a new request id, and render waits 200 ms after the last change before it
 * starts loading. Mode 0 reads the clone file locally on the shared worker, mode 2 asks the
 * server, and any other mode fails at once. Results come back through receive, either from the
 * local future or from a server Snapshot routed by accept to the open ClonePreviewHost, and
 * receive decodes the NBT into an NPC and a prepared model. A preview is tied to the level and
 * player it was selected in, and is cleared when either changes.
 */
package top.symebex.clone.client;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import noppes.npcs.CustomNpcs;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.shared.client.gui.components.GuiBasic;

import top.symebex.api.preview.ClientClonePreviewApi;
import top.symebex.clone.ClonePreviewData;
import top.symebex.clone.ClonePreviewPacket;
import top.symebex.text.client.PlayerTextPreview;

public final class ClonePreview {
    /**
     * REQUESTS is shared by every instance, so ids stay unique on this client and a reply for one
     * box is never taken by another. A request of 0 means no reply is expected, and a mode of -1
     * means nothing is selected.
     */
    private static final AtomicLong REQUESTS = new AtomicLong(); private final int slot; private int mode = -1, tab; private String name; private long request, changed; private boolean started,
        failed; private Boolean riders; private ClientLevel level; private LocalPlayer player; private Future<byte[]> local; private EntityNPCInterface npc;
    private ClientClonePreviewApi.Preview model;

    /**
     * The slot is echoed to the server, which tracks only slots 0 and 1.
     */
    public ClonePreview() { this(0); }
    public ClonePreview(int slot) { this.slot = slot; }

    public void clear() { if (local != null) local.cancel(false); if (model != null) model.close(); model = null; riders = null; local = null; npc = null; name = null; mode = -1; request = 0; level = null;
                          player = null; failed = false; started = false; }
    public void select(int source, int tab, String name) {
        var mc = Minecraft.getInstance(); if (!ClonePreviewData.validSelection(tab, name)) { clear(); return; }
        // Choosing the same clone again in the same level and player keeps the current preview and
        // its request id.
        if (mode == source && this.tab == tab && Objects.equals(this.name, name)
                && level == mc.level && player == mc.player) return;
        clear(); mode = source; this.tab = tab; this.name = name; level = mc.level; player = mc.player; request = REQUESTS.incrementAndGet(); changed = System.nanoTime();
    }

    public void render(GuiBasic owner, GuiGraphics g, int x, int y, int width, int height) {
        // Opening a sub-GUI clears the preview, and nothing is shown again until select is called
        // once more.
        var mc = Minecraft.getInstance(); if (owner.hasSubGui()) { clear(); return; }
        if (mc.level != level || mc.player != player) clear(); g.fill(x, y, x + width, y + height, 0xff000000);
        if (name == null) return;
        // Debounces loading. Each select resets changed, so while the selection keeps changing
        // within 200 ms nothing is loaded, and only the selection held after a 200 ms pause is
        // requested.
        if (!started && System.nanoTime() - changed >= TimeUnit.MILLISECONDS.toNanos(200)) {
            started = true; try {
                if (mode == 0) {
                    // The world save directory is passed only when an integrated server is
                    // running, and null otherwise.
                    local = ClonePreviewPacket.readAsync(new File(CustomNpcs.Dir, "clones"),
                    mc.getSingleplayerServer() == null ? null : CustomNpcs.getLevelSaveDirectory(), tab, name);
                }
                else if (mode == 2) { ClonePreviewPacket.send(slot, tab, name, request); } else failed = true;
            } catch (RuntimeException | LinkageError ignored) { failed = true; }
        }
        if (local != null && local.isDone()) {
            try { receive(tab, name, request, local.get()); }
            catch (Exception ignored) { failed = true; } finally { local = null; }
        }
        // Gives up six seconds after the last select, a span that includes the 200 ms delay.
        // Setting request to 0 makes receive reject a server reply that arrives later.
        if (started && npc == null && System.nanoTime() - changed > TimeUnit.SECONDS.toNanos(6)) { request=0; if(local!=null)local.cancel(false); local=null; failed = true; }
        MutableComponent riderText = riders == null ? null : Component.translatable(riders ? "symebex.clone.ridersYes" : "symebex.clone.ridersNo");
        // The rider note takes its wrapped line count times the line height plus 4 pixels, and the
        // model gets the rest. For example, two lines at height 9 take 22 pixels, leaving 98 of a
        // 120-pixel box.
        int note = riderText == null ? 0 : mc.font.split(riderText, width - 6).size() * mc.font.lineHeight + 4, viewport = height - note;
        if (riderText != null) g.drawWordWrap(mc.font, riderText, x + 3, y + viewport + 2, width - 6, 0xff35d6e8);
        if (npc == null) { g.drawWordWrap(mc.font, Component.translatable(failed ? "symebex.clone.previewUnavailable" : "symebex.clone.previewLoading"), x + 4, y + 4, width - 8, 0xffe0e0e0); return; }
        g.enableScissor(x + 1, y + 1, x + width - 1, y + viewport - 1);
        // A model that reports it cannot render is closed and the box switches to the unavailable
        // text.
        try { if (!model.render(new ClientClonePreviewApi.View(g, x, y, width, viewport, 180))) { model.close(); model=null; npc=null; failed=true; } } finally { g.disableScissor(); }
    }
    /**
     * Returns false for stale or mismatched replies, and true once the reply matches, even if
     * decoding fails. Zeroing request first makes any second delivery of the same reply return
     * false.
     */
    public boolean receive(int tab, String name, long request, byte[] bytes) {
        var mc = Minecraft.getInstance(); if (this.request == 0 || this.request != request || this.tab != tab || !Objects.equals(this.name, name)
                || level != mc.level || player != mc.player) return false;
        this.request = 0; try { CompoundTag data = ClonePreviewData.decode(bytes); riders = data == null ? null : data.getBoolean("SymeBexHasRiders");
            // Data flagged SymeBexPreviewUnavailable still shows the rider note but no model.
            npc = data == null || data.getBoolean("SymeBexPreviewUnavailable") ? null : PlayerTextPreview.npc(data);
            model = npc == null ? null : ClientClonePreviewApi.prepare(npc,data); failed = npc == null;
        } catch (Exception | LinkageError e) { npc = null; failed = true; }
        return true;
    }

    public static void accept(int tab, String name, long request, byte[] bytes) {
        Screen current = Minecraft.getInstance().screen;
        while (current instanceof GuiBasic tree && tree.hasSubGui()) current = tree.getSubGui();
        if (current instanceof ClonePreviewHost host) host.symebex$receivePreview(tab, name, request, bytes);
    }
}

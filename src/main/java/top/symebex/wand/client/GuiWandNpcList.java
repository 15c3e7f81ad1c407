/*
 * Client screen that lists NPC labels with a search box and multi-select, then acts on the
 * selected NPC ids. The server's label-to-id map arrives through setData; filter rebuilds the
 * visible rows and restores the selection by id, and selectionChanged updates buttons and, for
 * exactly one selected id, requests a snapshot tagged with a nanoTime token. acceptPreview and
 * acceptCopy only accept replies whose token still matches, so late replies after a selection
 * change, refresh or close are dropped. When constructed with the cloner in the main hand, the
 * edit button copies instead and the reset and freeze buttons are replaced by a copy-riders
 * toggle.
 */
package top.symebex.wand.client;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import noppes.npcs.CustomItems;
import noppes.npcs.client.gui.GuiNpcMobSpawnerAdd;
import noppes.npcs.client.gui.GuiNpcRemoteEditor;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.packets.Packets;
import noppes.npcs.packets.server.SPacketRemoteFreeze;
import noppes.npcs.packets.server.SPacketRemoteMenuOpen;
import noppes.npcs.packets.server.SPacketRemoteNpcDelete;
import noppes.npcs.packets.server.SPacketRemoteNpcReset;
import noppes.npcs.packets.server.SPacketRemoteNpcTp;
import noppes.npcs.packets.server.SPacketRemoteNpcsGet;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiLabel;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import top.symebex.api.preview.ClientClonePreviewApi;
import top.symebex.clone.CloneMounts;
import top.symebex.text.client.PlayerTextPreview;
import top.symebex.wand.WandTools;
import top.symebex.wand.network.WandNpcPacket;

/**
 * wand/cloner 的 NPC 选择列表界面：支持搜索、多选、模型预览、复制、删除、重置、传送与冻结。
 */
public final class GuiWandNpcList extends GuiNpcRemoteEditor implements ICustomScrollListener {
    // 主手持有 cloner 时处于复制模式。
    private final boolean copying;
    /**
     * Label to NPC id; several labels may share an id, which is why ids are deduplicated wherever
     * they are collected.
     */
    private final Map<String, Integer> data = new HashMap<>();
    private WandNpcScroll list;
    private String search = "";
    private EntityNPCInterface preview;
    private ClientClonePreviewApi.Preview modelPreview;
    /**
     * Id whose preview is shown or requested, -1 when the selection is not exactly one NPC.
     */
    private int previewId = -1;
    /**
     * Token of the latest preview request; a reply carrying another token is stale.
     */
    private long previewRequest;
    /**
     * Non-zero while a copy reply is awaited; it disables button 0 and blocks a second copy.
     */
    private long copyRequest;
    private boolean globalFrozen;
    private boolean canFreeze;
    private boolean copyRiders;
    /**
     * Null until a snapshot arrives, so the rider hint is only drawn once the answer is known.
     */
    private Boolean hasRiders;
    private IntSet frozenIds = new IntOpenHashSet();
    /**
     * Start time used to derive the preview's spin angle.
     */
    private final long opened = System.nanoTime();

    public GuiWandNpcList() {
        this.copying = player != null && player.getMainHandItem().getItem() == CustomItems.cloner;
        this.copyRiders = player != null && CloneMounts.copyRiders(player.getMainHandItem());
        this.imageWidth = 420;
        this.imageHeight = 222;
    }

    @Override public void init() {
        super.init();

        // 重建前清除焦点、拖动状态以及父类添加的全部组件。
        GuiTextFieldNop.unfocus();
        setFocused(null);
        setDragging(false);

        // Iterates over a copy because removeWidget changes children(); clearing the wrapper lists
        // too keeps a repeated init from stacking duplicate widgets.
        for (GuiEventListener traversedChild : new ArrayList<>(children())) removeWidget(traversedChild);
        wrapper.npcbuttons.clear();
        wrapper.labels.clear();
        wrapper.scrolls.clear();

        addLabel(new GuiLabel(0, "remote.title", guiLeft + 8, guiTop + 8));
        addLabel(new GuiLabel(1, "symebex.wand.selectionHelp", guiLeft + 8, guiTop + 205));
        // Created with the current search so the typed query survives a re-init.
        addTextField(new GuiTextFieldNop(0, this, guiLeft + 124, guiTop + 6, 200, 20, search));
        addWidget(getTextField(0));
        getTextField(0).setResponder(value -> {
            search = value;
            filter();
        });

        // The list instance is kept across init calls so its selection is not lost on rebuild.
        if (list == null) list = new WandNpcScroll(this);
        list.setSize(200, 170);
        list.guiLeft = guiLeft + 124; list.guiTop = guiTop + 30;
        addScroll(list);

        addButton(new GuiButtonNop(this, 0, guiLeft + 330, guiTop + 6, 82, 20,
                copying ? "symebex.wand.copy" : "selectServer.edit"));
        addButton(new GuiButtonNop(this, 1, guiLeft + 330, guiTop + 30, 82, 20, "selectServer.delete"));
        addButton(new GuiButtonNop(this, 4, guiLeft + 330, guiTop + 54, 82, 20, "remote.tp"));
        addButton(new GuiButtonNop(this, 6, guiLeft + 330, guiTop + 78, 82, 20, "symebex.wand.refresh"));
        if (!copying) {
            addButton(new GuiButtonNop(this, 2, guiLeft + 330, guiTop + 110, 82, 20, "gui.reset"));
            addButton(new GuiButtonNop(this, 5, guiLeft + 330, guiTop + 134, 82, 20, "remote.resetall"));
            addButton(new GuiButtonNop(this, 3, guiLeft + 330, guiTop + 158, 82, 20, "symebex.wand.freezeAll"));
            addButton(new GuiButtonNop(this, 7, guiLeft + 330, guiTop + 182, 82, 20, "symebex.wand.freezeOne"));
        } else {
            addLabel(new GuiLabel(8, "symebex.clone.copyRiders", guiLeft + 330, guiTop + 112));
            addButton(new GuiButtonNop(this, 8, guiLeft + 330, guiTop + 128, 82, 20,
                    new String[]{"gui.no", "gui.yes"}, copyRiders ? 1 : 0));
        }
        // Reapplies the search so rows and button states match the rebuilt widgets.
        filter();
    }

    private void filter() { filter(selectedIds()); }

    /**
     * Selection is carried as ids, not labels, so after new data or a new query the same NPCs are
     * reselected; selected NPCs hidden by the query drop out of the selection.
     */
    private void filter(List<Integer> selected) {
        if (list == null) return;
        list.setList(new ArrayList<>(data.keySet().stream()
                .filter(label -> WandTools.matches(search, label)).toList()));
        list.setSelectedList(WandTools.visibleSelection(data, selected, search));
        list.cancelDrag();
        selectionChanged();
    }

    private List<Integer> selectedIds() {
        // Labels missing from data are skipped and repeated ids collapse; an uncreated list yields
        // an empty selection.
        return list == null ? List.of() : list.getSelectedList().stream()
                .map(data::get).filter(Objects::nonNull).distinct().toList();
    }

    void selectionChanged() {
        List<Integer> ids = selectedIds();
        for (int b : new int[]{0,1,2,4}) if (getButton(b) != null) {
            // Button 0 is off while a copy is pending; delete (1) and reset (2) need at least one
            // id; edit/copy (0) and teleport (4) need exactly one. With two ids selected, only
            // delete and reset are enabled.
            boolean enabled = b == 0 && copyRequest != 0 ? false : (b == 1 || b == 2) ? !ids.isEmpty() : ids.size() == 1;
            getButton(b).setEnabled(enabled);
        }
        int id = ids.size() == 1 ? ids.get(0) : -1;
        // Same single id as before: no new request, only the freeze buttons are refreshed.
        if (id == previewId) { updateFreezeButton(); return; }
        // A fresh token invalidates any reply still in flight for the old selection.
        previewId = id; preview = null; previewRequest = System.nanoTime();
        if (modelPreview != null) modelPreview.close();
        modelPreview = null; hasRiders = null;
        // The false flag marks a preview request; the copy path sends the same packet with true.
        if (id >= 0) WandNpcPacket.send(id, previewRequest, false);
        updateFreezeButton();
    }

    public void acceptFreezeState(boolean global, boolean allowed, int[] ids) {
        this.globalFrozen = global; this.canFreeze = allowed; this.frozenIds = new IntOpenHashSet(ids); updateFreezeButton();
    }

    boolean isIndividuallyFrozen(String label) {
        // Labels not in data look up id -1.
        return frozenIds.contains(data.getOrDefault(label, -1).intValue());
    }

    private void updateFreezeButton() {
        // Button 7 exists only outside copy mode, where button 3 is always added with it, so this
        // check guards both.
        if (getButton(7) == null) return;
        getButton(3).setEnabled(canFreeze);
        getButton(3).setMessage(Component.translatable(globalFrozen ? "symebex.wand.unfreezeAll" : "symebex.wand.freezeAll"));
        // Freezing one NPC needs permission, no global freeze, and a single previewed NPC.
        getButton(7).setEnabled(canFreeze && !globalFrozen && previewId >= 0);
        getButton(7).setMessage(Component.translatable(frozenIds.contains(previewId) ? "symebex.wand.unfreezeOne" : "symebex.wand.freezeOne"));
    }

    public void acceptPreview(int id, long request, CompoundTag snapshot) {
        // Drops replies for an id no longer previewed or for an older request.
        if (id != previewId || request != previewRequest) return;
        if (modelPreview != null) modelPreview.close();
        preview = snapshot == null ? null : PlayerTextPreview.npc(snapshot);
        // getBoolean gives false when the key is missing, so a snapshot without it reads as no
        // riders.
        hasRiders = snapshot == null ? null : snapshot.getBoolean("SymeBexHasRiders");
        modelPreview = preview == null ? null : ClientClonePreviewApi.prepare(preview, snapshot);
    }

    public void acceptCopy(long request, CompoundTag snapshot) {
        // Only the pending copy's reply is accepted; clearing the token before selectionChanged
        // re-enables button 0, and a null snapshot just ends the wait.
        if (!copying || copyRequest == 0 || request != copyRequest) return;
        copyRequest = 0; selectionChanged();
        if (snapshot != null) setScreen(new GuiNpcMobSpawnerAdd(snapshot));
    }

    /** 接收服务端发来的 NPC 标签与 id，保留当前选择。 */
    public void setData(Vector<String> labels, Map<String, Integer> values) {
        // Selection is read before data is replaced, since selectedIds resolves labels through
        // data.
        List<Integer> selected = selectedIds();
        data.clear(); data.putAll(values); filter(selected);
    }

    /** 忽略：选择由本界面自行维护。 */
    public void setSelected(String selected) {}

    @Override public void buttonEvent(GuiButtonNop button) {
        // Ids are captured at click time; the delete confirmation callback keeps using this list.
        List<Integer> ids = selectedIds();
        switch (button.id) {
            case 0 -> {
                if (ids.size() != 1) return;
                if (copying) {
                    if (copyRequest != 0) return;
                    copyRequest = System.nanoTime(); selectionChanged();
                    WandNpcPacket.send(ids.get(0), copyRequest, true);
                    return;
                }
                Packets.sendServer(new SPacketRemoteMenuOpen(ids.get(0)));
            }
            case 1 -> {
                if (ids.isEmpty()) return;
                // On confirm, a delete packet goes out per id and local rows vanish at once; in
                // both outcomes the screen returns here and asks for a fresh list.
                setScreen(new ConfirmScreen(value -> {
                    if (value) {
                        ids.forEach(id -> Packets.sendServer(new SPacketRemoteNpcDelete(id)));
                        data.entrySet().removeIf(e -> ids.contains(e.getValue())); filter();
                    }
                    setScreen(this); Packets.sendServer(new SPacketRemoteNpcsGet());
                }, Component.empty(), Component.translatable("gui.deleteMessage")));
            }
            case 2 -> { if (!copying) ids.forEach(id -> Packets.sendServer(new SPacketRemoteNpcReset(id))); }
            case 3 -> { if (!copying) Packets.sendServer(new SPacketRemoteFreeze()); }
            case 4 -> {
                if (ids.size() == 1) { Packets.sendServer(new SPacketRemoteNpcTp(ids.get(0))); close(); }
            }
            // Resets every known NPC once each, even when several labels share an id.
            case 5 -> { if (!copying) data.values().stream().distinct().forEach(id -> Packets.sendServer(new SPacketRemoteNpcReset(id))); }
            case 6 -> {
                copyRequest = 0;                // 取消等待中的复制请求
                previewId = -1;                 // 重置以便 selectionChanged 重新请求当前行
                preview = null;
                if (modelPreview != null) modelPreview.close();
                modelPreview = null;
                hasRiders = null;
                if (list != null) list.cancelDrag();
                selectionChanged();             // 对相同行也会执行请求+按钮禁用
                Packets.sendServer(new SPacketRemoteNpcsGet());
            }
            case 7 -> {
                if (!copying && ids.size() == 1 && canFreeze && !globalFrozen) {
                    // Sends the current preview token along with the id.
                    WandNpcPacket.toggleFreeze(ids.get(0), previewRequest);
                }
            }
            case 8 -> {
                if (!copying) return;
                // Value 1 is the "gui.yes" state of the toggle.
                copyRiders = button.getValue() == 1;
                // The choice is written to the held item and also sent to the server.
                CloneMounts.setCopyRiders(player.getMainHandItem(), copyRiders);
                WandNpcPacket.setCopyRiders(copyRiders);
            }
        }
    }

    /**
     * Click order: sub-GUI, then the list's press/drag-select, then wrapper widgets, then
     * remaining children.
     */
    @Override public boolean mouseClicked(double x, double y, int button) {
        boolean keep = hasSubGui();
        if (keep) return wrapper.mouseClicked(x, y, button);
        // 先交给列表处理按下与拖选。
        if (list != null && list.pointerDown(x, y, button)) { GuiTextFieldNop.unfocus(); if (getTextField(0) != null) getTextField(0).setFocused(false); setFocused(null); return true; }
        if (wrapper.mouseClicked(x, y, button)) {
            // Dragging is set only for the left button on a focused search field, so text
            // selection can follow the mouse.
            if (getTextField(0) != null && getTextField(0).isFocused()) { setFocused(getTextField(0)); setDragging(button == 0); }
            return true;
        }
        for (GuiEventListener child : children()) if (child.mouseClicked(x, y, button)) { setFocused(child); return true; }
        setFocused(null); setDragging(false); return false;
    }
    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (hasSubGui()) return wrapper.mouseDragged(x, y, button, dx, dy);
        // The list sees drags first; only unhandled drags reach the parent.
        return list != null && list.pointerDrag(x, y, button) || super.mouseDragged(x, y, button, dx, dy);
    }
    @Override public boolean mouseReleased(double x, double y, int button) {
        if (hasSubGui()) return wrapper.mouseReleased(x, y, button);
        return list != null && list.pointerUp(button) || super.mouseReleased(x, y, button);
    }
    @Override public void scrollClicked(double x, double y, int button, GuiCustomScrollNop scroll) { selectionChanged(); }
    @Override public void scrollDoubleClicked(String selected, GuiCustomScrollNop scroll) {}

    @Override public void removed() {
        GuiTextFieldNop.unfocus();
        setFocused(null);
        setDragging(false);
        // Zeroing tokens and previewId makes acceptPreview and acceptCopy ignore replies arriving
        // after close.
        preview = null; previewId = -1; copyRequest = 0; previewRequest = 0;
        if (modelPreview != null) modelPreview.close();
        modelPreview = null; hasRiders = null;
        if (list != null) list.cancelDrag();
        super.removed();
    }

    @Override public void render(GuiGraphics g, int x, int y, float partial) {
        super.render(g, x, y, partial);
        if (preview != null && !hasSubGui()) {
            // Space reserved for the wrapped rider hint: lines at width 108 times line height plus
            // 4, e.g. two lines of 9 px give 22, pushing the model down.
            int hintHeight = copying && hasRiders != null
                    ? font.split(Component.translatable(hasRiders ? "symebex.clone.ridersYes" : "symebex.clone.ridersNo"), 108).size() * font.lineHeight + 4
                    : 0;
            // Clips the model to the left panel below the hint.
            g.enableScissor(guiLeft + 4, guiTop + 26 + hintHeight, guiLeft + 120, guiTop + 200);
            try {
                // Spins at 12 degrees per second, e.g. 5 seconds after opening gives 60.
                int rotation = (int)((System.nanoTime() - opened) / 1_000_000_000.0 * 12.0) % 360;
                // A false return discards the preview; the finally block still disables the
                // scissor if render throws.
                if (!modelPreview.render(new ClientClonePreviewApi.View(g, guiLeft + 4, guiTop + 26 + hintHeight, 116, 174 - hintHeight, rotation))) {
                    modelPreview.close(); modelPreview = null; preview = null;
                }
            } finally { g.disableScissor(); }
        }
        // The rider hint and help text belong to copy mode only.
        if (hasSubGui() || !copying) return;
        if (hasRiders != null) g.drawWordWrap(font, Component.translatable(hasRiders ? "symebex.clone.ridersYes" : "symebex.clone.ridersNo"), guiLeft + 8, guiTop + 28, 108, 0xFF35D6E8);
        g.drawWordWrap(font, Component.translatable("symebex.clone.riderHelp"), guiLeft + 330, guiTop + 154, 82, 0xFF202020);
    }
}

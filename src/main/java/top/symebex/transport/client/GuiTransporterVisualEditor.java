package top.symebex.transport.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import noppes.npcs.client.gui.roles.GuiNpcTransporter;
import noppes.npcs.controllers.data.TransportLocation;
import noppes.npcs.shared.client.gui.components.GuiBasic;
import noppes.npcs.shared.client.gui.components.GuiButtonNop;
import noppes.npcs.shared.client.gui.components.GuiCustomScrollNop;
import noppes.npcs.shared.client.gui.components.GuiTextFieldNop;
import noppes.npcs.shared.client.gui.listeners.ICustomScrollListener;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

import top.symebex.transport.TransportKeys;
import top.symebex.transport.TransportOrder;
import top.symebex.transport.TransportPanelStyle;
import top.symebex.transport.network.PacketTransportImageChunk;
import top.symebex.transport.network.PacketTransportImageUpload;
import top.symebex.transport.network.PacketTransportMetaSave;

/**
 * The transporter's visual editor, a sub screen of the transporter page (button 50). The left list
 * holds the panel style and the category's entries; the right list the selected one's fields, edited
 * in the field below it. Buttons move the entry, open its fare, choose its image (a PNG may also be
 * dropped on the screen), delete it, and save everything.
 */
public class GuiTransporterVisualEditor extends GuiBasic implements ICustomScrollListener, TransportDropHandler.DropTarget {
    private static final String KEY = "symebex.transporter.editor.";
    private static final int MAX_IMAGE = 4 * 1024 * 1024;

    private TransportLocation location;
    private final int npcId;
    private boolean requested;
    /** Entry keys (location ids as text) in list order; the panel row comes before them. */
    private final List<String> order = new ArrayList<>();
    private final Set<String> deleted = new LinkedHashSet<>();
    private final List<String> fields = new ArrayList<>();
    /** The selected entry's key; "" selects the panel style. */
    private String selected = "";
    private String field;
    private boolean loading;
    private Component status = Component.translatable(KEY + "help");
    private GuiCustomScrollNop entryList;
    private GuiCustomScrollNop fieldList;
    private GuiTextFieldNop value;

    public GuiTransporterVisualEditor(TransportLocation location, int npcId) {
        this.location = location;
        this.npcId = npcId;
        this.imageWidth = 360;
        this.imageHeight = 216;
        this.closeOnEsc = true;
    }

    @Override
    public void init() {
        super.init();
        entryList = new GuiCustomScrollNop(this, 0);
        entryList.setSize(140, 160);
        entryList.guiLeft = guiLeft + 5;
        entryList.guiTop = guiTop + 5;
        addScroll(entryList);
        fieldList = new GuiCustomScrollNop(this, 1);
        fieldList.setSize(205, 130);
        fieldList.guiLeft = guiLeft + 150;
        fieldList.guiTop = guiTop + 5;
        addScroll(fieldList);
        value = new GuiTextFieldNop(0, this, guiLeft + 150, guiTop + 140, 205, 20, "");
        value.setMaxLength(2048);
        value.setResponder(this::edit);
        addTextField(value);
        String[] labels = {"up", "down", "fare", "image", "delete", "save"};
        for (int i = 0; i < labels.length; i++) {
            addButton(new GuiButtonNop(this, i + 1, guiLeft + 5 + i * 59, guiTop + 170, 55, 20, KEY + labels[i]));
        }
        addButton(new GuiButtonNop(this, 7, guiLeft + 5, guiTop + 192, 55, 20, "gui.done"));
        TransportDropHandler.setActive(this);
        // init runs again on every resize and on return from the fare screen; the data is
        // fetched once, and the listener set after beginEditor, which clears it.
        boolean first = !requested;
        requested = true;
        if (first) TransportClientCache.beginEditor();
        TransportClientCache.setMetaListener(this::onMeta);
        refresh();
        if (first) TransportClientCache.requestMeta(npcId, true);
    }

    /** Takes up the transporter page's current location and the name typed there. */
    public void syncParentLocation() {
        if (wrapper.parent instanceof GuiNpcTransporter parent && parent.location != null) location = parent.location;
        CompoundTag own = location == null ? null : TransportClientCache.editMeta(String.valueOf(location.id));
        if (own != null && !location.name.isBlank()) own.putString("Name", location.name);
        if (entryList != null) refresh();
    }

    private void onMeta() {
        // Acknowledgements only change the status; the lists hold what was sent.
        if (TransportClientCache.consumeSavedAck()) status = Component.translatable(KEY + "saved");
        if (TransportClientCache.consumeImageAck()) status = Component.translatable(KEY + "imageSaved");
        refresh();
    }

    private CompoundTag target() {
        return selected.isEmpty() ? TransportClientCache.panel() : TransportClientCache.editMeta(selected);
    }

    /** The target's fields as shown: the panel with the defaults of the keys it leaves out. */
    private CompoundTag shown(CompoundTag target) {
        if (!selected.isEmpty()) return target;
        CompoundTag style = TransportPanelStyle.DEFAULTS.copy();
        TransportPanelStyle.merge(style, target);
        return style;
    }

    private void refresh() {
        Map<String, CompoundTag> meta = TransportClientCache.allEditMeta();
        order.clear();
        order.addAll(meta.keySet());
        order.removeAll(deleted);
        order.sort(TransportOrder.comparator(TransportClientCache.panel(), meta::get, id -> meta.get(id).getString("Name")));
        if (!order.contains(selected)) selected = "";
        List<String> rows = new ArrayList<>();
        rows.add(I18n.get(KEY + "panel"));
        for (String id : order) rows.add(meta.get(id).getString("Name") + " #" + id);
        entryList.setUnsortedList(rows);
        entryList.setSelectedIndex(order.indexOf(selected) + 1);
        refreshFields(true);
    }

    /** Lists the target's int and text fields; with reload the value field shows the selected one again. */
    private void refreshFields(boolean reload) {
        CompoundTag target = target();
        CompoundTag shown = target == null ? new CompoundTag() : shown(target);
        fields.clear();
        List<String> rows = new ArrayList<>();
        for (String key : new TreeSet<>(shown.getAllKeys())) {
            byte type = shown.getTagType(key);
            if (!key.equals("Id") && (type == Tag.TAG_INT || type == Tag.TAG_STRING)) {
                fields.add(key);
                rows.add(key + ": " + shown.get(key).getAsString());
            }
        }
        fieldList.setUnsortedList(rows);
        fieldList.setSelectedIndex(fields.indexOf(field));
        if (reload) {
            loading = true;
            value.setValue(fields.contains(field) ? shown.get(field).getAsString() : "");
            loading = false;
        }
    }

    private void edit(String text) {
        CompoundTag target = target();
        if (loading || target == null || field == null || !fields.contains(field)) return;
        if (shown(target).getTagType(field) == Tag.TAG_INT) {
            try {
                target.putInt(field, Integer.parseInt(text.trim()));
            } catch (NumberFormatException e) {
                return;
            }
        } else {
            target.putString(field, text);
        }
        // The server moves a location only when the entry says its position was typed.
        if (field.startsWith("Pos")) target.putBoolean("SymeBexCustomPosition", true);
        refreshFields(false);
    }

    @Override
    public void scrollClicked(double mouseX, double mouseY, int button, GuiCustomScrollNop scroll) {
        int index = scroll.getSelectedIndex();
        if (scroll.id == 0) {
            selected = index <= 0 ? "" : order.get(index - 1);
            field = null;
        } else {
            field = index < 0 ? null : fields.get(index);
        }
        refreshFields(true);
    }

    @Override
    public void scrollDoubleClicked(String selection, GuiCustomScrollNop scroll) {
    }

    @Override
    public void buttonEvent(GuiButtonNop button) {
        switch (button.id) {
            case 1, 2 -> move(button.id == 1 ? -1 : 1);
            case 3 -> openFare();
            case 4 -> {
                String path = selected.isEmpty() ? null
                        : TinyFileDialogs.tinyfd_openFileDialog(I18n.get(KEY + "image"), null, null, null, false);
                if (path != null) upload(Path.of(path));
            }
            case 5 -> {
                if (!selected.isEmpty()) deleted.add(selected);
                refresh();
            }
            case 6 -> send();
            case 7 -> close();
            default -> super.buttonEvent(button);
        }
    }

    /** Moves the selected entry one place; the panel's EntryOrder then holds the whole order. */
    private void move(int by) {
        int from = order.indexOf(selected);
        if (from < 0 || from + by < 0 || from + by >= order.size()) return;
        Collections.swap(order, from, from + by);
        TransportClientCache.panel().putIntArray("EntryOrder", order.stream().mapToInt(Integer::parseInt).toArray());
        refresh();
    }

    private void openFare() {
        CompoundTag entry = target();
        if (selected.isEmpty() || entry == null) return;
        String id = selected;
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new TransportFareScreen(mc.screen, entry.getCompound("SymeBexTransportFare"), fare -> {
            entry.put("SymeBexTransportFare", fare);
            // The server stores a fare only from an entry that holds nothing else.
            PacketDistributor.sendToServer(PacketTransportMetaSave.fare(npcId, id, fare));
        }));
    }

    @Override
    public void symebex$onDrop(List<Path> paths) {
        upload(paths.get(0));
    }

    /** Uploads a PNG under a key made from its file name and makes it the selected entry's image. */
    private void upload(Path file) {
        CompoundTag entry = target();
        if (selected.isEmpty() || entry == null) return;
        String name = file.getFileName().toString();
        if (name.toLowerCase(Locale.ROOT).endsWith(".png")) name = name.substring(0, name.length() - 4);
        String key = TransportKeys.sanitize(name);
        // A name with no usable character (a Chinese one, say) is keyed by its hash.
        if (key.isEmpty()) key = "img_" + Integer.toHexString(name.hashCode());
        byte[] data;
        try {
            data = Files.readAllBytes(file);
        } catch (IOException e) {
            data = new byte[0];
        }
        // The server takes nothing empty and at most 4 MiB; a longer chunk run would not decode.
        if (data.length == 0 || data.length > MAX_IMAGE) {
            status = Component.translatable(KEY + "imageFailed");
            return;
        }
        int chunk = PacketTransportImageChunk.chunkSize();
        if (data.length <= chunk) {
            PacketDistributor.sendToServer(new PacketTransportImageUpload(key, data));
        } else {
            int seq = 0;
            for (int off = 0; off < data.length; off += chunk) {
                PacketDistributor.sendToServer(new PacketTransportImageChunk(key, seq++,
                        Arrays.copyOfRange(data, off, Math.min(data.length, off + chunk))));
            }
            // An empty chunk ends the transfer.
            PacketDistributor.sendToServer(new PacketTransportImageChunk(key, seq, new byte[0]));
        }
        entry.putString("Image", key);
        refreshFields(true);
    }

    /** Sends every entry whole (the server clears the fields an entry leaves out), the deletions and the panel. */
    private void send() {
        CompoundTag entries = new CompoundTag();
        TransportClientCache.allEditMeta().forEach((id, meta) -> entries.put(id, meta.copy()));
        for (String id : deleted) {
            CompoundTag delete = new CompoundTag();
            delete.putBoolean("Delete", true);
            entries.put(id, delete);
        }
        // Deleted entries leave the lists when the server's deletion notice comes back.
        deleted.clear();
        PacketDistributor.sendToServer(new PacketTransportMetaSave(npcId, TransportClientCache.panel().copy(), entries));
    }

    @Override
    public void close() {
        TransportDropHandler.clear(this);
        TransportClientCache.setMetaListener(null);
        super.close();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.fill(guiLeft, guiTop, guiLeft + imageWidth, guiTop + imageHeight, 0xE0101010);
        super.render(graphics, mouseX, mouseY, partialTicks);
        graphics.drawString(font, status, guiLeft + 66, guiTop + 198, 0xFFFFFF);
    }
}

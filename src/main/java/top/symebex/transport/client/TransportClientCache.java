/*
 * Holds the client's copy of transport data sent by the server in static fields that every screen
 * shares: metadata compounds, decoded image textures and one-shot acknowledgement flags.
 * acceptMeta sorts each incoming compound into a deletion, a save acknowledgement, an image-save
 * acknowledgement or a full snapshot. A snapshot replaces either the player map or the editor map,
 * and calls requestImage for each image it names. requestImage sends a throttled request to the
 * server, and acceptImage turns returned bytes into a texture registered under imageId. A
 * registered Runnable runs after accepted updates, and clear resets everything.
 */
package top.symebex.transport.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import top.symebex.transport.TransportKeys;
import top.symebex.transport.TransportSpans;
import top.symebex.transport.network.PacketTransportImageRequest;
import top.symebex.transport.network.PacketTransportImageResponse;
import top.symebex.transport.network.PacketTransportMetaRequest;

public final class TransportClientCache {
    private TransportClientCache() {
    }

    /**
     * Player-view metadata is keyed by entry name, while EDIT_META holds the editor view keyed by
     * the Id written as text; any one snapshot fills only one of the two.
     */
    private static final Map<String, CompoundTag> META = new ConcurrentHashMap<>();
    private static final Map<String, CompoundTag> EDIT_META = new ConcurrentHashMap<>();
    /**
     * Textures are keyed by sanitized image key, while IMG_SIZE is keyed by the derived
     * ResourceLocation so a size can be looked up from an id alone.
     */
    private static final Map<String, DynamicTexture> IMAGES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, int[]> IMG_SIZE = new ConcurrentHashMap<>();
    /**
     * Holds the time in milliseconds of the last request for each sanitized key; requestImage uses
     * it for throttling, and acceptImage removes the entry whenever a reply arrives for a
     * non-empty key.
     */
    private static final Map<String, Long> IMAGE_REQUESTED = new ConcurrentHashMap<>();

    /**
     * Last snapshot accepted in either mode; playerRoot follows only non-editor snapshots, so
     * loading the editor leaves the player view's root untouched.
     */
    private static volatile CompoundTag root;
    private static volatile CompoundTag playerRoot;
    private static volatile String currentName = "";
    private static volatile CompoundTag panel = new CompoundTag();
    private static volatile Runnable metaListener;
    /**
     * One-shot flags set by acknowledgement compounds; the consume methods read and reset them, so
     * a poll reports each acknowledgement only once.
     */
    private static volatile boolean savedAck;
    private static volatile boolean imageAckOk;

    public static boolean consumeSavedAck() {
        boolean v = savedAck;
        savedAck = false;
        return v;
    }

    public static boolean consumeImageAck() {
        boolean v = imageAckOk;
        imageAckOk = false;
        return v;
    }

    public static void acceptMeta(CompoundTag data) {
        acceptMeta(data, false);
    }

    /**
     * The first matching key decides the case: Deleted wins over Saved, Saved over ImageSaved, and
     * only a compound with none of them is treated as a full snapshot.
     */
    public static void acceptMeta(CompoundTag data, boolean editor) {
        if (data == null) {
            return;
        }
        if (data.contains("Deleted")) {
            // Entries are removed from both maps by their Id field rather than by map key, because
            // the two maps key the same entry differently.
            Set<Integer> ids = Arrays.stream(data.getIntArray("Deleted")).boxed().collect(Collectors.toSet());
            META.entrySet().removeIf(entry -> ids.contains(entry.getValue().getInt("Id")));
            EDIT_META.entrySet().removeIf(entry -> ids.contains(entry.getValue().getInt("Id")));
            // currentName is cleared when the last snapshot's CurrentMeta Id is among the deleted
            // ids, e.g. deleting Id 5 while CurrentMeta.Id is 5.
            if (root != null && ids.contains(root.getCompound("CurrentMeta").getInt("Id"))) {
                currentName = "";
            }
            // An open screen implementing ITransportPanelUI is also passed the deleted ids.
            if (net.minecraft.client.Minecraft.getInstance().screen instanceof ITransportPanelUI ui) {
                ui.symebex$removeLocations(ids);
            }
            if (metaListener != null) {
                metaListener.run();
            }
            return;
        }
        if (data.contains("Saved")) {
            savedAck = true;
            // The listener is copied into a local so that a concurrent setMetaListener(null)
            // cannot clear it between the null check and the call.
            Runnable l = metaListener;
            if (l != null) {
                l.run();
            }
            return;
        }
        if (data.contains("ImageSaved")) {
            // imageAckOk takes the sent boolean itself, so a failed image save reads as false
            // rather than merely unset.
            imageAckOk = data.getBoolean("ImageSaved");
            Runnable l = metaListener;
            if (l != null) {
                l.run();
            }
            return;
        }
        root = data;
        if (!editor) {
            playerRoot = data;
        }
        currentName = data.getString("Current");
        CompoundTag p = data.getCompound("Panel");
        panel = p == null ? new CompoundTag() : p;
        CompoundTag entries = data.getCompound("Entries");
        Map<String, CompoundTag> target = editor ? EDIT_META : META;
        // Clearing before refilling makes each snapshot a full replacement: entries missing from
        // it vanish from the target map.
        target.clear();
        for (String key : entries.getAllKeys()) {
            CompoundTag m = entries.getCompound(key);
            // An entry without its own Name takes its compound key, so key "Dock" yields Name
            // "Dock".
            if (!m.contains("Name")) {
                m.putString("Name", key);
            }
            TransportSpans.cleanLegacy(m);
            // Editor entries are keyed by Id as text, e.g. Id 12 becomes "12", matching what
            // editMeta is asked for; player entries keep the snapshot's key.
            target.put(editor ? String.valueOf(m.getInt("Id")) : key, m);
        }
        TransportSpans.cleanLegacy(panel);
        // Images are requested for the current entry and for every entry in the target map;
        // requestImage skips keys already loaded or asked for within three seconds, so repeats
        // here cost nothing.
        String img = data.getCompound("CurrentMeta").getString("Image");
        if (!img.isEmpty()) {
            requestImage(img);
        }
        for (CompoundTag m : target.values()) {
            String i = m.getString("Image");
            if (!i.isEmpty()) {
                requestImage(i);
            }
        }
        Runnable l = metaListener;
        if (l != null) {
            l.run();
        }
    }

    public static void setMetaListener(Runnable r) {
        metaListener = r;
    }

    public static void acceptImage(String key, byte[] bytes) {
        // The key is sanitized the same way as in requestImage, so the request bookkeeping and the
        // texture map use the same key.
        String safe = TransportKeys.sanitize(key);
        if (safe.isEmpty()) {
            return;
        }
        // The pending mark is dropped before the empty check, so even an empty reply lets a later
        // requestImage ask again without waiting out the three-second throttle.
        IMAGE_REQUESTED.remove(safe);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        try {
            NativeImage img = NativeImage.read(new ByteArrayInputStream(bytes));
            // Images wider or taller than 2048 pixels are discarded, and the NativeImage is closed
            // because no texture has taken it over.
            if (img.getWidth() > 2048 || img.getHeight() > 2048) {
                img.close();
                return;
            }
            ResourceLocation id = imageId(safe);
            DynamicTexture tex = new DynamicTexture(img);
            // Replacing a texture for the same key closes the previous one, releasing its native
            // image.
            DynamicTexture old = IMAGES.put(safe, tex);
            if (old != null) {
                old.close();
            }
            IMG_SIZE.put(id, new int[] { img.getWidth(), img.getHeight() });
            net.minecraft.client.Minecraft.getInstance().getTextureManager().register(id, tex);
        } catch (Throwable ignored) {
            // Unreadable image data is ignored.
        }
    }

    /**
     * Sends at most one request per key every 3000 ms, and none once the texture exists; a key
     * never asked for defaults to time 0, so its first call sends.
     */
    public static void requestImage(String key) {
        String safe = TransportKeys.sanitize(key);
        if (safe.isEmpty()) {
            return;
        }
        if (IMAGES.containsKey(safe)) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = IMAGE_REQUESTED.getOrDefault(safe, 0L);
        if (now - last < 3000L) {
            return;
        }
        IMAGE_REQUESTED.put(safe, now);
        PacketDistributor.sendToServer(new PacketTransportImageRequest(safe), new CustomPacketPayload[0]);
    }

    public static void requestMeta(int npcId) {
        requestMeta(npcId, false);
    }

    public static void requestMeta(int npcId, boolean editor) {
        PacketDistributor.sendToServer(new PacketTransportMetaRequest(npcId, editor), new CustomPacketPayload[0]);
    }

    public static CompoundTag root() {
        return root;
    }

    public static CompoundTag playerRoot() {
        return playerRoot;
    }

    public static String currentName() {
        return currentName;
    }

    public static CompoundTag panel() {
        return panel;
    }

    public static CompoundTag meta(String name) {
        return name == null ? null : META.get(name);
    }

    /**
     * Returns the live concurrent map rather than a copy, so later snapshots and deletions show
     * through to the caller.
     */
    public static Map<String, CompoundTag> allMeta() {
        return META;
    }

    public static CompoundTag editMeta(String name) {
        return name == null ? null : EDIT_META.get(name);
    }

    public static Map<String, CompoundTag> allEditMeta() {
        return EDIT_META;
    }

    /**
     * Resets editor-side state, including the listener, so a listener from an earlier screen is
     * not run for editor updates; player metadata and images are kept.
     */
    public static void beginEditor() {
        EDIT_META.clear();
        panel = new CompoundTag();
        metaListener = null;
        savedAck = false;
        imageAckOk = false;
    }

    public static boolean hasImage(String key) {
        String safe = TransportKeys.sanitize(key);
        return !safe.isEmpty() && IMAGES.containsKey(safe);
    }

    public static ResourceLocation imageId(String key) {
        String safe = TransportKeys.sanitize(key);
        // The id is built from the sanitized key's hashCode written in decimal, so the path may
        // contain a minus sign; keys that sanitize to empty give null.
        return safe.isEmpty() ? null : ResourceLocation.fromNamespaceAndPath("symebex", "transport/img_" + safe.hashCode());
    }

    public static int[] imageSize(String key) {
        return imageSizeOf(imageId(key));
    }

    public static int[] imageSizeOf(ResourceLocation id) {
        return id == null ? null : IMG_SIZE.get(id);
    }

    /**
     * Textures are closed one at a time so that a failing close does not stop the rest, and
     * PacketTransportImageResponse's own state is cleared first.
     */
    public static void clear() {
        PacketTransportImageResponse.clear();
        META.clear();
        EDIT_META.clear();
        for (DynamicTexture t : IMAGES.values()) {
            try {
                t.close();
            } catch (Throwable ignored) {
            }
        }
        IMAGES.clear();
        IMG_SIZE.clear();
        IMAGE_REQUESTED.clear();
        root = null;
        playerRoot = null;
        currentName = "";
        panel = new CompoundTag();
        metaListener = null;
        savedAck = false;
        imageAckOk = false;
    }
}

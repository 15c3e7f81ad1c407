/*
 * Turns saved clone files into small NBT preview payloads, and decodes those payloads on the other
 * side. read resolves the file through validSelection and cloneFile, parses it with readSaved,
 * whose text pre-check validateText bounds nesting and node count, and picks the NPC member to
 * show. snapshot then reduces that member to display keys, after which encode serializes the
 * result under byte caps. finite, also used by CloneMounts.members, rejects deep nesting and
 * non-finite numbers, and decode applies the same checks to received bytes.
 */
package top.symebex.clone;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

import top.symebex.api.preview.ClonePreviewApi;
import top.symebex.persist.NpcDataExternalStore;

/** Reads saved clones and builds bounded preview snapshots. */
public final class ClonePreviewData {
    /**
     * Upper bound in bytes for an encoded preview, enforced by both encode and decode.
     */
    public static final int MAX_BYTES = 512 * 1024;
    /**
     * Upper bound in bytes for a clone file on disk.
     */
    private static final int MAX_FILE_BYTES = 4 * 1024 * 1024;
    /**
     * Top-level keys copied unchanged from the saved clone into the preview.
     */
    private static final Set<String> DISPLAY = Set.of("Name", "Title", "Texture", "SkinUrl",
            "CloakTexture", "GlowTexture", "OverlayGlowing", "ShowLayers", "UsingSkinUrl", "SkinUsername",
            "Size", "SkinColor", "IsStatue", "LineColors", "StandingState", "MovingState",
            "Orientation", "MaxHealth", "Armor", "Weapons", "SymeBexHitbox");

    private ClonePreviewData() {}

    /**
     * Tabs run from 1 to 9; names are limited to 256 characters, and "." and "..", or a name
     * ending in a dot or space, are refused.
     */
    public static boolean validSelection(int tab, String name) {
        // Reject platform-specific path syntax before NTFS can reinterpret it server-side.
        if (tab < 1 || tab > 9 || name == null || name.isBlank() || name.length() > 256
                || name.equals(".") || name.equals("..") || name.endsWith(".") || name.endsWith(" ")) return false;
        for (int i = 0; i < name.length(); i++) if (name.charAt(i) < 0x20 || "\\/:*?\"<>|".indexOf(name.charAt(i)) >= 0) return false;
        // Only the part before the first dot is checked, so "con.backup" yields "CON" and is
        // refused, while "COM10" passes because the match must cover the whole base.
        String base = name.split("\\.", 2)[0].toUpperCase(Locale.ROOT);
        return !base.matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]");
    }

    // Resolve to that exact file before any external read; every observable path must stay inside clones/<tab>.
    public static Path cloneFile(File clones, int tab, String name) throws IOException {
        // toRealPath throws for a path that does not exist, so a missing tab folder or file fails
        // here.
        if (!validSelection(tab, name)) throw new IOException("invalid clone selection");
        Path root = clones.toPath().toRealPath();
        // The resolved clones directory must share its parent with the unresolved path, so a
        // clones link leading to another directory is refused.
        if (!root.getParent().equals(clones.toPath().toAbsolutePath().getParent().toRealPath()))
            throw new IOException("clone directory outside expected parent");
        Path folder = root.resolve(Integer.toString(tab)).toRealPath();
        // The file's resolved parent must be the resolved tab folder, so a name or link resolving
        // elsewhere fails the check below.
        Path file = folder.resolve(name + ".json").toRealPath();
        if (!folder.getParent().equals(root) || !file.getParent().equals(folder) || !Files.isRegularFile(file))
            throw new IOException("clone outside selected tab");
        return file;
    }

    /**
     * Any failure yields an empty array, which decode turns into null.
     */
    public static byte[] read(File clones, File world, int tab, String name) {
        try {
            Path file = cloneFile(clones, tab, name);
            CompoundTag saved = readSaved(file.toFile());
            // The rider flag is taken from the root before the search below may replace saved with
            // a rider.
            boolean riders = !saved.getList("Passengers", Tag.TAG_COMPOUND).isEmpty();
            // For a non-NPC root with riders, preview the first NPC found in the rider tree.
            if (saved.contains("Passengers") && !saved.getString("id").startsWith("customnpcs:")) {
                ArrayList<CompoundTag> candidates = new ArrayList<>();
                candidates.add(saved);
                // saved stays null when the breadth-first search finds no member whose id begins
                // with customnpcs:.
                saved = null;
                for (int i = 0; i < candidates.size(); i++) {
                    CompoundTag member = candidates.get(i);
                    if (member.getString("id").startsWith("customnpcs:")) {
                        saved = member;
                        break;
                    }
                    for (Tag child : member.getList("Passengers", Tag.TAG_COMPOUND)) candidates.add((CompoundTag) child);
                }
            }
            // A member without a string id is not rejected here and is still previewed as an NPC.
            if (saved == null || saved.contains("id", Tag.TAG_STRING) && !saved.getString("id").startsWith("customnpcs:")) {
                CompoundTag metadata = new CompoundTag();
                metadata.putBoolean("SymeBexPreviewUnavailable", true);
                metadata.putBoolean("SymeBexHasRiders", riders);
                return encode(metadata);
            }
            // Both calls pass the member and the world directory, before the snapshot copies the
            // member's keys.
            NpcDataExternalStore.INVENTORY.readPreview(saved, world);
            NpcDataExternalStore.MODEL.readPreview(saved, world);
            CompoundTag snapshot = snapshot(saved);
            snapshot.put("SymeBexPreviewExtensions", ClonePreviewApi.snapshot(saved, world)); snapshot.putBoolean("SymeBexHasRiders", riders); return encode(snapshot);
        } catch (Exception | LinkageError e) {
            return new byte[0];
        }
    }

    /** Reads a UTF-8 SNBT clone file within size and structure limits. */
    public static CompoundTag readSaved(File file) throws IOException {
        // Fast rejection by size on disk before any bytes are read.
        if (Files.size(file.toPath()) > MAX_FILE_BYTES) throw new IOException("clone file too large");
        byte[] bytes;
        try (InputStream input = Files.newInputStream(file.toPath())) { bytes = input.readNBytes(MAX_FILE_BYTES + 1); }
        // The file can change after the size check; enforce the same bound on the bytes actually read.
        if (bytes.length > MAX_FILE_BYTES) throw new IOException("clone file too large");
        // A decoder made by newDecoder reports malformed UTF-8 as an exception instead of
        // replacing it.
        String text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        validateText(text);
        try { return TagParser.parseTag(text); } catch (CommandSyntaxException e) { throw new IOException("invalid clone NBT", e); }
    }
    // Reject pathologically nested or oversized text before TagParser spends server recursion/time on it.
    public static void validateText(String text) throws IOException {
        // For {a:[1,2]} depth peaks at 2 and nodes reaches 2, one colon and one comma; limits are
        // depth 64 and 131072 nodes.
        int depth = 0, nodes = 0; char quote = 0; boolean escaped = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside a quoted string, brackets and separators are ignored, and a backslash escapes
            // the next character, so \" does not close the string.
            if (quote != 0) { if (escaped) escaped = false; else if (c == '\\') escaped = true; else if (c == quote) quote = 0; }
            else if (c == '"' || c == '\'') quote = c;
            else if (c == '{' || c == '[') { if (++depth > 64) throw new IOException("clone nesting too deep"); }
            else if (c == '}' || c == ']') { if (--depth < 0) throw new IOException("unbalanced clone"); }
            else if ((c == ',' || c == ':') && ++nodes > 131072) throw new IOException("clone too complex");
        }
        // Text ending with open brackets or an unclosed quote is rejected.
        if (depth != 0 || quote != 0) throw new IOException("incomplete clone");
    }
    /**
     * Builds the preview from a fixed set of keys, never the whole saved member, then forces
     * display settings.
     */
    public static CompoundTag snapshot(CompoundTag saved) throws IOException {
        CompoundTag out = new CompoundTag();
        for (String key : DISPLAY) copy(saved, out, key, key);
        copy(saved, out, "NpcModelData", "ModelData");
        copy(saved, out, "MoveSpeed", "Speed");
        // Renames the offsets, e.g. PositionOffsetX becomes PositionXOffset.
        for (String axis : new String[]{"X", "Y", "Z"}) copy(saved, out, "PositionOffset" + axis, "Position" + axis + "Offset");
        // Only job 9 carries its keys starting with Puppet or SymeBexPuppet over, grouped in one
        // Puppet compound.
        if (saved.getInt("NpcJob") == 9) {
            CompoundTag puppet = new CompoundTag();
            for (String key : saved.getAllKeys()) if (key.startsWith("Puppet") || key.startsWith("SymeBexPuppet")) copy(saved, puppet, key, key);
            out.put("Puppet", puppet); out.putInt("Job", 9);
        }
        if (saved.contains("id", Tag.TAG_STRING)) out.putString("SymeBexPreviewType", saved.getString("id"));
        // These values are written after copying, so they override whatever the saved clone held.
        out.putInt("Role", 0); out.putInt("ShowName", 1); out.putInt("NpcVisible", 0);
        out.putBoolean("NoLivingAnimation", true); out.putByte("BossBar", (byte)0);
        // A Size that is missing or not numeric is replaced with 5.0, so the range check below
        // always reads a number.
        if (!out.contains("Size", Tag.TAG_ANY_NUMERIC)) out.putFloat("Size", 5.0F);
        if (!out.contains("MaxHealth", Tag.TAG_ANY_NUMERIC)) out.putInt("MaxHealth", 20);
        finite(out, 0);
        // Reject non-positive or excessively large preview sizes.
        if (out.getFloat("Size") <= 0 || out.getFloat("Size") > 10000.0F) throw new IOException("invalid preview size");
        return out;
    }
    /**
     * Copies deeply, so the preview never shares tag objects with the saved clone.
     */
    private static void copy(CompoundTag from, CompoundTag to, String key, String target) { if (from.contains(key)) to.put(target, from.get(key).copy()); }
    /**
     * Depth counts compound and list levels from the passed tag, so a 65th nested level fails.
     */
    static void finite(Tag tag, int depth) throws IOException {
        if (depth > 64) throw new IOException("preview nesting too deep");
        // Float and double tags holding NaN or an infinity are refused; integer tags always pass.
        if (tag instanceof NumericTag number && !Double.isFinite(number.getAsDouble())) throw new IOException("non-finite preview value");
        if (tag instanceof CompoundTag compound) for (String key : compound.getAllKeys()) finite(compound.get(key), depth + 1);
        else if (tag instanceof ListTag list) for (Tag value : list) finite(value, depth + 1);
    }
    public static byte[] encode(CompoundTag tag) throws IOException {
        // Bound the tree before serializing it.
        if (tag.sizeInBytes() > 2097152) throw new IOException("preview too large");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(tag, new DataOutputStream(bytes));
        if (bytes.size() > MAX_BYTES) throw new IOException("preview too large");
        return bytes.toByteArray();
    }
    public static CompoundTag decode(byte[] bytes) throws IOException {
        // Null, empty or oversized input returns null instead of throwing, which covers the empty
        // array read returns on failure.
        if (bytes == null || bytes.length == 0 || bytes.length > MAX_BYTES) return null;
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // The accounter caps reading at 2 MiB of tag allocation, then finite applies the same
            // number and depth rules as for outgoing previews.
            CompoundTag tag = NbtIo.read(input, NbtAccounter.create(2097152L));
            finite(tag, 0);
            return tag;
        }
    }
}

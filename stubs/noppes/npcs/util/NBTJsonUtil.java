// Stand-in for the NPC mod's NBTJsonUtil: only what this project uses.
package noppes.npcs.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;

// Writes NBT as indented SNBT text that TagParser reads back.
public class NBTJsonUtil {
    public static String Convert(CompoundTag compound) {
        StringBuilder out = new StringBuilder();
        write(out, compound, 0);
        return out.toString();
    }

    public static CompoundTag Convert(String text) throws CommandSyntaxException {
        return TagParser.parseTag(text);
    }

    public static void SaveFile(File file, CompoundTag compound) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), Convert(compound), StandardCharsets.UTF_8);
    }

    public static CompoundTag LoadFile(File file) throws IOException {
        String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        try {
            return Convert(text);
        } catch (CommandSyntaxException e) {
            throw new IOException("Invalid NBT text in " + file.getName() + ": " + e.getMessage(), e);
        }
    }

    private static void indent(StringBuilder out, int depth) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
    }

    private static void write(StringBuilder out, Tag tag, int depth) {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.append(((ByteTag) tag).getAsByte()).append('b');
            case Tag.TAG_SHORT -> out.append(((ShortTag) tag).getAsShort()).append('s');
            case Tag.TAG_INT -> out.append(((IntTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.append(((LongTag) tag).getAsLong()).append('L');
            case Tag.TAG_FLOAT -> out.append(((FloatTag) tag).getAsFloat()).append('f');
            case Tag.TAG_DOUBLE -> out.append(((DoubleTag) tag).getAsDouble()).append('d');
            case Tag.TAG_STRING -> out.append(quote(((StringTag) tag).getAsString()));
            case Tag.TAG_BYTE_ARRAY -> {
                out.append("[B;");
                byte[] values = ((ByteArrayTag) tag).getAsByteArray();
                for (int i = 0; i < values.length; i++) {
                    out.append(i == 0 ? "" : ",").append(values[i]).append('B');
                }
                out.append(']');
            }
            case Tag.TAG_INT_ARRAY -> {
                out.append("[I;");
                int[] values = ((IntArrayTag) tag).getAsIntArray();
                for (int i = 0; i < values.length; i++) {
                    out.append(i == 0 ? "" : ",").append(values[i]);
                }
                out.append(']');
            }
            case Tag.TAG_LONG_ARRAY -> {
                out.append("[L;");
                long[] values = ((LongArrayTag) tag).getAsLongArray();
                for (int i = 0; i < values.length; i++) {
                    out.append(i == 0 ? "" : ",").append(values[i]).append('L');
                }
                out.append(']');
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                if (list.isEmpty()) {
                    out.append("[]");
                    return;
                }
                out.append("[\n");
                for (int i = 0; i < list.size(); i++) {
                    indent(out, depth + 1);
                    write(out, list.get(i), depth + 1);
                    out.append(i + 1 < list.size() ? ",\n" : "\n");
                }
                indent(out, depth);
                out.append(']');
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                if (compound.isEmpty()) {
                    out.append("{}");
                    return;
                }
                out.append("{\n");
                int i = 0;
                int size = compound.getAllKeys().size();
                for (String key : compound.getAllKeys().stream().sorted().toList()) {
                    indent(out, depth + 1);
                    out.append(quoteKey(key)).append(": ");
                    write(out, compound.get(key), depth + 1);
                    out.append(++i < size ? ",\n" : "\n");
                }
                indent(out, depth);
                out.append('}');
            }
            default -> throw new IllegalArgumentException("Unknown tag type " + tag.getId());
        }
    }

    private static String quoteKey(String key) {
        return !key.isEmpty() && key.chars().allMatch(c -> c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+'))
            ? key : quote(key);
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}

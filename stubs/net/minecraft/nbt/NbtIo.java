// Stand-in for Minecraft's NbtIo: only what this project uses.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

// Binary NBT: a root compound written as id, empty name, payload; the *Compressed forms are gzip.
public class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        // Leaves the caller's stream open, unlike Minecraft's readCompressed, which closes the
        // stream it is given once the compound has been read.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        return read(in, accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        // Closing the gzip layer would close the caller's stream, so finish it instead.
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        // Minecraft's writeCompressed closes the caller's stream when it is done, while this stub
        // leaves it open, so the caller can keep writing to it.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, out);
        out.flush();
        gzip.finish();
    }

    public static CompoundTag read(DataInput input) throws IOException {
        return read(input, NbtAccounter.unlimitedHeap());
    }

    public static CompoundTag read(DataInput input, NbtAccounter accounter) throws IOException {
        Tag tag = readUnnamedTag(input, accounter);
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void write(CompoundTag tag, DataOutput output) throws IOException {
        writeUnnamedTag(tag, output);
    }

    public static void writeUnnamedTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            output.writeUTF("");
            tag.write(output);
        }
    }

    // The network form: id and payload without the name.
    public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
        output.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            tag.write(output);
        }
    }

    public static Tag readAnyTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        return readPayload(id, input, accounter);
    }

    private static Tag readUnnamedTag(DataInput input, NbtAccounter accounter) throws IOException {
        byte id = input.readByte();
        if (id == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        input.readUTF();
        return readPayload(id, input, accounter);
    }

    static Tag readPayload(byte id, DataInput in, NbtAccounter acc) throws IOException {
        switch (id) {
            case Tag.TAG_END:
                acc.accountBytes(8);
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                acc.accountBytes(9);
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                acc.accountBytes(10);
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                acc.accountBytes(12);
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                acc.accountBytes(16);
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                acc.accountBytes(12);
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                acc.accountBytes(16);
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                acc.accountBytes(24);
                int n = in.readInt();
                acc.accountBytes(n);
                byte[] data = new byte[n];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_STRING: {
                acc.accountBytes(36);
                String s = in.readUTF();
                acc.accountBytes(2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                acc.pushDepth();
                try {
                    acc.accountBytes(37);
                    byte type = in.readByte();
                    int n = in.readInt();
                    if (type == Tag.TAG_END && n > 0) {
                        // This stub throws a checked IOException here, whereas Minecraft rejects
                        // an untyped list with a positive length by throwing an unchecked
                        // exception.
                        throw new IOException("Missing type on ListTag");
                    }
                    acc.accountBytes(4L * n);
                    List<Tag> list = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        list.add(readPayload(type, in, acc));
                    }
                    return new ListTag(list, type);
                } finally {
                    acc.popDepth();
                }
            }
            case Tag.TAG_COMPOUND: {
                acc.pushDepth();
                try {
                    acc.accountBytes(48);
                    Map<String, Tag> map = new LinkedHashMap<>();
                    byte type;
                    while ((type = in.readByte()) != Tag.TAG_END) {
                        String key = in.readUTF();
                        acc.accountBytes(28 + 36 + 2L * key.length());
                        Tag value = readPayload(type, in, acc);
                        map.put(key, value);
                    }
                    return new CompoundTag(map);
                } finally {
                    acc.popDepth();
                }
            }
            case Tag.TAG_INT_ARRAY: {
                acc.accountBytes(24);
                int n = in.readInt();
                acc.accountBytes(4L * n);
                int[] data = new int[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                acc.accountBytes(24);
                int n = in.readInt();
                acc.accountBytes(8L * n);
                long[] data = new long[n];
                for (int i = 0; i < n; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Invalid tag id: " + id);
        }
    }
}

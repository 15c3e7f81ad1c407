// Stand-in for Minecraft's TagParser: only what this project uses.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Reads SNBT: {k:v,...}, [a,b], [B;..] [I;..] [L;..], quoted or bare strings, numbers with b/s/L/f/d suffixes.
public class TagParser {
    private static final SimpleCommandExceptionType TRAILING = error("Unexpected trailing data");
    private static final SimpleCommandExceptionType EXPECTED_KEY = error("Expected key");
    private static final SimpleCommandExceptionType EXPECTED_VALUE = error("Expected value");
    private static final SimpleCommandExceptionType MIXED_LIST = error("Can't insert mixed types into a list");
    private static final SimpleCommandExceptionType BAD_ARRAY = error("Invalid array type");
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    private static SimpleCommandExceptionType error(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw TRAILING.createWithContext(reader);
        }
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        char c = reader.peek();
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            return readList();
        }
        return readTypedValue();
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw EXPECTED_KEY.createWithContext(reader);
            }
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
            if (!reader.canRead()) {
                throw EXPECTED_KEY.createWithContext(reader);
            }
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            return readArray();
        }
        expect('[');
        reader.skipWhitespace();
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.addTag(list.size(), value)) {
                reader.setCursor(start);
                throw MIXED_LIST.createWithContext(reader);
            }
            if (!separator()) {
                break;
            }
            if (!reader.canRead()) {
                throw EXPECTED_VALUE.createWithContext(reader);
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        int typeStart = reader.getCursor();
        char type = reader.read();
        reader.read();
        reader.skipWhitespace();
        List<Number> values = new ArrayList<>();
        while (reader.peek() != ']') {
            Tag value = readValue();
            // This stub takes any numeric element and turns it into a number with getAsNumber,
            // unlike Minecraft, which requires every element of [B;..] to be a byte tag, of [I;..]
            // an int tag and of [L;..] a long tag, and otherwise throws a mixed-array error.
            if (!(value instanceof NumericTag number)) {
                throw MIXED_LIST.createWithContext(reader);
            }
            values.add(number.getAsNumber());
            if (!separator()) {
                break;
            }
            if (!reader.canRead()) {
                throw EXPECTED_VALUE.createWithContext(reader);
            }
        }
        expect(']');
        // Here the type letter is checked only after all elements are read, so an element error
        // can surface before the invalid-array error. Minecraft checks the letter first and throws
        // the invalid-array error before reading any element.
        switch (type) {
            case 'B':
                return new ByteArrayTag(values);
            case 'I':
                return new IntArrayTag(values);
            case 'L':
                return new LongArrayTag(values);
            default:
                reader.setCursor(typeStart);
                throw BAD_ARRAY.createWithContext(reader);
        }
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw EXPECTED_VALUE.createWithContext(reader);
        }
        return type(text);
    }

    private static Tag type(String text) {
        try {
            if (FLOAT.matcher(text).matches()) {
                return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            if (BYTE.matcher(text).matches()) {
                return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            }
            if (LONG.matcher(text).matches()) {
                return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            }
            if (SHORT.matcher(text).matches()) {
                return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            }
            if (INT.matcher(text).matches()) {
                return IntTag.valueOf(Integer.parseInt(text));
            }
            if (DOUBLE.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text.substring(0, text.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text));
            }
            if ("true".equalsIgnoreCase(text)) {
                return ByteTag.ONE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return ByteTag.ZERO;
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: kept as text, as the game does.
        }
        return StringTag.valueOf(text);
    }

    private boolean separator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}

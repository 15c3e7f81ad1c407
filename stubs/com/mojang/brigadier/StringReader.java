// Stand-in for brigadier's StringReader: only what this project uses.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader implements ImmutableStringReader {
    private static final SimpleCommandExceptionType EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    private static final SimpleCommandExceptionType EXPECTED_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected double"));
    private static final SimpleCommandExceptionType EXPECTED_BOOL = new SimpleCommandExceptionType(new LiteralMessage("Expected bool"));
    private static final SimpleCommandExceptionType EXPECTED_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    private static final SimpleCommandExceptionType UNCLOSED_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    private static final SimpleCommandExceptionType INVALID_ESCAPE = new SimpleCommandExceptionType(new LiteralMessage("Invalid escape sequence in quoted string"));

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    @Override
    public boolean canRead() {
        return canRead(1);
    }

    @Override
    public char peek() {
        return string.charAt(cursor);
    }

    public char peek(int offset) {
        return string.charAt(cursor + offset);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    @Override
    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            skip();
        }
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public static boolean isQuotedStringStart(char c) {
        return c == '"' || c == '\'';
    }

    private static boolean isNumberChar(char c) {
        return c >= '0' && c <= '9' || c == '.' || c == '-';
    }

    /**
     * A run of number characters that doesn't parse, such as "1.5" or "-", also ends here as
     * "Expected integer"; brigadier reports an invalid-integer error that names the text.
     */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isNumberChar(peek())) {
            skip();
        }
        try {
            return Integer.parseInt(string.substring(start, cursor));
        } catch (NumberFormatException e) {
            cursor = start;
            throw EXPECTED_INT.createWithContext(this);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isNumberChar(peek())) {
            skip();
        }
        try {
            return Double.parseDouble(string.substring(start, cursor));
        } catch (NumberFormatException e) {
            cursor = start;
            throw EXPECTED_DOUBLE.createWithContext(this);
        }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            skip();
        }
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        char quote = peek();
        if (!isQuotedStringStart(quote)) {
            throw EXPECTED_QUOTE.createWithContext(this);
        }
        skip();
        return readStringUntil(quote);
    }

    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') {
                    cursor--;
                    throw INVALID_ESCAPE.createWithContext(this);
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == terminator) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw UNCLOSED_QUOTE.createWithContext(this);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) {
            return "";
        }
        if (isQuotedStringStart(peek())) {
            char quote = read();
            return readStringUntil(quote);
        }
        return readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readString();
        if (value.equals("true")) {
            return true;
        }
        if (value.equals("false")) {
            return false;
        }
        cursor = start;
        throw EXPECTED_BOOL.createWithContext(this);
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) {
            // Each failed call makes a new exception type, so getType() differs between two such
            // errors; brigadier uses one shared type for all of them.
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected '" + c + "'")).createWithContext(this);
        }
        skip();
    }
}

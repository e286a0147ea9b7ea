// Stand-in for Minecraft's TagParser: reads SNBT text back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

public final class TagParser {
    /**
     * The integer patterns here accept leading zeros such as "007" and reject a leading plus sign,
     * while Minecraft's patterns accept "+7" and read "007" as a string.
     */
    private static final Pattern BYTE = Pattern.compile("-?\\d+[bB]");
    private static final Pattern SHORT = Pattern.compile("-?\\d+[sS]");
    private static final Pattern LONG = Pattern.compile("-?\\d+[lL]");
    private static final Pattern INT = Pattern.compile("-?\\d+");
    private static final Pattern FLOAT = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE]-?\\d+)?[fF]");
    private static final Pattern DOUBLE = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE]-?\\d+)?[dD]?");
    private static final int MAX_DEPTH = 512;

    private final String text;
    private int pos;
    private int depth;

    private TagParser(String text) { this.text = text; }

    /** parseTag: the whole text must be a single compound (surrounding whitespace allowed). */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.skipSpace();
        if (p.pos < text.length()) {
            throw p.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new CommandSyntaxException(what + " at position " + pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /** Skips whitespace and returns the next char, or 0 at the end. */
    private char peek() {
        skipSpace();
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (peek() != c) {
            throw error(pos < text.length() ? "Expected '" + c + "'" : "Unexpected end, expected '" + c + "'");
        }
        pos++;
    }

    private void enter() throws CommandSyntaxException {
        if (++depth > MAX_DEPTH) {
            throw error("Nesting too deep");
        }
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        enter();
        CompoundTag tag = new CompoundTag();
        if (peek() != '}') {
            // Each comma must be followed by another entry, so "{a:1,}" fails here, whereas
            // Minecraft's parser accepts a trailing comma before the closing brace.
            do {
                String key = key();
                expect(':');
                tag.m_128365_(key, value());
            } while (comma('}'));
        }
        expect('}');
        depth--;
        return tag;
    }

    /** After an element: consumes a comma and returns true, or returns false when the closer follows. */
    private boolean comma(char closer) throws CommandSyntaxException {
        char c = peek();
        if (c == ',') {
            pos++;
            return true;
        }
        if (c != closer) {
            throw error(pos < text.length() ? "Expected ',' or '" + closer + "'" : "Unexpected end");
        }
        return false;
    }

    private String key() throws CommandSyntaxException {
        char c = peek();
        if (c == '"' || c == '\'') {
            return quoted();
        }
        String word = bareWord();
        if (word.isEmpty()) {
            throw error(pos < text.length() ? "Expected key" : "Unexpected end, expected key");
        }
        return word;
    }

    private Tag value() throws CommandSyntaxException {
        char c = peek();
        if (c == '{') {
            return compound();
        }
        if (c == '[') {
            return list();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(quoted());
        }
        String word = bareWord();
        if (word.isEmpty()) {
            throw error(pos < text.length() ? "Expected value" : "Unexpected end, expected value");
        }
        return typed(word);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        enter();
        // Only the int array prefix is recognised; Minecraft also reads "[B;" byte arrays and
        // "[L;" long arrays, which fail here as a malformed list.
        boolean ints = text.startsWith("I;", pos);
        if (ints) {
            pos += 2;
        }
        ListTag list = new ListTag();
        if (peek() != ']') {
            // As with compounds, "[1,]" fails here, whereas Minecraft accepts the trailing comma.
            do {
                skipSpace();
                int start = pos;
                Tag v = value();
                if (ints ? v.getId() != 3 : !list.isEmpty() && v.getId() != list.getElementType()) {
                    pos = start;
                    throw error(ints ? "Int array may only hold ints" : "Mixed list element types");
                }
                list.add(v);
            } while (comma(']'));
        }
        expect(']');
        depth--;
        if (!ints) {
            return list;
        }
        int[] data = new int[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = ((NumericTag) list.get(i)).getAsInt();
        }
        return new IntArrayTag(data);
    }

    private String bareWord() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'
                    || c == '.' || c == '_' || c == '+' || c == '-')) {
                break;
            }
            pos++;
        }
        return text.substring(start, pos);
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                char next = pos < text.length() ? text.charAt(pos) : 0;
                // Either quote may be escaped in either kind of string here; Minecraft only allows
                // escaping the backslash and the string's own quote.
                if (next != '\\' && next != '"' && next != '\'') {
                    throw error("Invalid escape sequence");
                }
                pos++;
                c = next;
            }
            sb.append(c);
        }
        throw error("Unexpected end, unclosed quoted string");
    }

    /** A bare word becomes a number or boolean when it looks like one, else a string. */
    private static Tag typed(String word) {
        String body = word.substring(0, word.length() - 1);
        try {
            if (BYTE.matcher(word).matches()) {
                return NumericTag.ofByte(Byte.parseByte(body));
            }
            if (SHORT.matcher(word).matches()) {
                return NumericTag.ofShort(Short.parseShort(body));
            }
            if (LONG.matcher(word).matches()) {
                return NumericTag.ofLong(Long.parseLong(body));
            }
            if (INT.matcher(word).matches()) {
                return NumericTag.ofInt(Integer.parseInt(word));
            }
            if (FLOAT.matcher(word).matches()) {
                float f = Float.parseFloat(body);
                return Float.isInfinite(f) ? StringTag.valueOf(word) : NumericTag.ofFloat(f);
            }
            boolean suffixed = word.endsWith("d") || word.endsWith("D");
            if (DOUBLE.matcher(word).matches() && (suffixed || word.contains("."))) {
                double d = Double.parseDouble(suffixed ? body : word);
                return Double.isInfinite(d) ? StringTag.valueOf(word) : NumericTag.ofDouble(d);
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(word);
        }
        // The match is case-sensitive, so "TRUE" stays a string here, whereas Minecraft compares
        // ignoring case.
        if (word.equals("true") || word.equals("false")) {
            return NumericTag.ofByte((byte) (word.equals("true") ? 1 : 0));
        }
        return StringTag.valueOf(word);
    }
}

// Stand-in for Minecraft's TagParser: reads the SNBT text that Tag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(0|[1-9][0-9]*)");
    private static final Pattern DEC = Pattern.compile("[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)([eE][-+]?[0-9]+)?");
    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    /**
     * Errors come as IllegalArgumentException here, where the game's TagParser throws
     * CommandSyntaxException.
     */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        if (!(t instanceof CompoundTag c) || p.pos != text.length()) throw p.error("Expected a compound tag");
        return c;
    }

    private IllegalArgumentException error(String msg) { return new IllegalArgumentException(msg + " at: " + pos + " in " + s); }
    private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
    private boolean peek(char c) { skip(); return pos < s.length() && s.charAt(pos) == c; }
    private void expect(char c) { if (!peek(c)) throw error("Expected '" + c + "'"); pos++; }

    private Tag value() {
        skip();
        if (peek('{')) {
            pos++;
            CompoundTag c = new CompoundTag();
            while (!peek('}')) {
                String key = peek('"') || peek('\'') ? quoted() : token();
                expect(':');
                c.put(key, value());
                if (!peek(',')) break;
                pos++;
            }
            expect('}');
            return c;
        }
        if (peek('[')) {
            pos++;
            // Only [I; arrays are read. The game also reads [B; and [L; arrays, which fail here:
            // for [B;1b] the token B is read as a string and expect(']') then fails at the ';'.
            if (s.startsWith("I;", pos)) {
                pos += 2;
                List<Integer> ints = new ArrayList<>();
                while (!peek(']')) { ints.add(((NumericTag) value()).getAsInt()); if (!peek(',')) break; pos++; }
                expect(']');
                return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            ListTag l = new ListTag();
            while (!peek(']')) { l.add(value()); if (!peek(',')) break; pos++; }
            expect(']');
            return l;
        }
        if (peek('"') || peek('\'')) return StringTag.valueOf(quoted());
        return scalar(token());
    }

    private String quoted() {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length() && s.charAt(pos) != q) {
            char c = s.charAt(pos++);
            if (c == '\\' && pos < s.length()) c = s.charAt(pos++);
            b.append(c);
        }
        if (pos >= s.length()) throw error("Unterminated string");
        pos++;
        return b.toString();
    }

    private String token() {
        skip();
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || "._+-".indexOf(s.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw error("Expected a value");
        return s.substring(start, pos);
    }

    private static Tag scalar(String t) {
        if (t.equals("true") || t.equals("false")) return ByteTag.valueOf(t.equals("true"));
        char last = Character.toLowerCase(t.charAt(t.length() - 1));
        String body = t.substring(0, t.length() - 1);
        try {
            if (INT.matcher(t).matches()) return IntTag.valueOf(Integer.parseInt(t));
            if (INT.matcher(body).matches()) {
                if (last == 'b') return ByteTag.valueOf(Byte.parseByte(body));
                if (last == 's') return ShortTag.valueOf(Short.parseShort(body));
                if (last == 'l') return LongTag.valueOf(Long.parseLong(body));
            }
            if (DEC.matcher(body).matches()) {
                if (last == 'f') return FloatTag.valueOf(Float.parseFloat(body));
                if (last == 'd') return DoubleTag.valueOf(Double.parseDouble(body));
            }
            if (DEC.matcher(t).matches()) return DoubleTag.valueOf(Double.parseDouble(t));
        } catch (NumberFormatException ignored) {
        }
        return StringTag.valueOf(t);
    }
}

// Stand-in for Minecraft's TagParser (1.20.1, SRG names): reads SNBT such as {key:"value",n:1,l:[1.0d]}.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private final StringReader reader;

    private TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.compound();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw parser.reader.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!next('}')) {
            // A comma just before the closing brace fails here with Expected key; vanilla accepts
            // it.
            if (!tag.m_128431_().isEmpty()) expect(',');
            reader.skipWhitespace();
            String key = reader.readString();
            if (key.isEmpty()) throw reader.error("Expected key");
            expect(':');
            tag.m_128365_(key, value());
        }
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw reader.error("Expected value");
        char c = reader.peek();
        if (c == '{') return compound();
        if (c == '[') {
            reader.skip();
            ListTag list = new ListTag();
            while (!next(']')) {
                if (!list.isEmpty()) expect(',');
                // Elements of mixed types are kept here, where vanilla rejects the list; typed
                // arrays such as [I;1,2] also fail to parse here.
                list.add(value());
            }
            return list;
        }
        if (StringReader.isQuotedStringStart(c)) return StringTag.m_129297_(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw reader.error("Expected value");
        return scalar(s);
    }

    /// 1b, 2L, 1.5f, 2.0d / 2.0, 3, true / false; anything else stays a string.
    private static Tag scalar(String s) {
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String n = s.substring(0, s.length() - 1);
            // No s suffix is read, so 3s stays a string here where vanilla makes a short; true and
            // false turn into a byte only in exact lowercase, while vanilla ignores case.
            if (last == 'b' && n.matches("[-+]?\\d+")) return ByteTag.m_128266_(Byte.parseByte(n));
            if (last == 'l' && n.matches("[-+]?\\d+")) return LongTag.m_128882_(Long.parseLong(n));
            if (last == 'f' && n.matches("[-+]?[\\d.]+(e[-+]?\\d+)?")) return FloatTag.m_128566_(Float.parseFloat(n));
            if (last == 'd' && n.matches("[-+]?[\\d.]+(e[-+]?\\d+)?")) return DoubleTag.m_128500_(Double.parseDouble(n));
            if (s.matches("[-+]?\\d+")) return IntTag.m_128679_(Integer.parseInt(s));
            if (s.matches("[-+]?\\d*\\.\\d+(e[-+]?\\d+)?|[-+]?\\d+\\.")) return DoubleTag.m_128500_(Double.parseDouble(s));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(s);
        }
        if (s.equals("true") || s.equals("false")) return ByteTag.m_128266_((byte) (s.equals("true") ? 1 : 0));
        return StringTag.m_129297_(s);
    }

    private boolean next(char c) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == c) {
            reader.skip();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}

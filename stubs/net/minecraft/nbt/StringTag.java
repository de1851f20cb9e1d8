// Stand-in for Minecraft's StringTag (1.20.1, SRG names).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public String m_7916_() { return value; }

    @Override public byte m_7060_() { return 8; }

    @Override public String toString() { return quote(value); }

    /**
     * Always uses double quotes; vanilla may pick single quotes for text that contains quotes.
     */
    static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}

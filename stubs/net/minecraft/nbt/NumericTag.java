// Stand-in for Minecraft's NumericTag (1.20.1, SRG names).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;
    private final String suffix;

    NumericTag(Number value, int id, String suffix) {
        this.value = value;
        this.id = (byte) id;
        this.suffix = suffix;
    }

    public Number m_8103_() { return value; }

    @Override public byte m_7060_() { return id; }

    @Override public String toString() { return value + suffix; }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}

// Stand-in for Minecraft's DoubleTag (1.20.1, SRG names).
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value, 6, "d");
    }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }
}

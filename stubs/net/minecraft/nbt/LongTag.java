// Stand-in for Minecraft's LongTag (1.20.1, SRG names).
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value, 4, "L");
    }

    public static LongTag m_128882_(long value) { return new LongTag(value); }
}

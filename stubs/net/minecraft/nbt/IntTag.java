// Stand-in for Minecraft's IntTag (1.20.1, SRG names).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super(value, 3, "");
    }

    public static IntTag m_128679_(int value) { return new IntTag(value); }
}

// Stand-in for Minecraft's ByteTag (1.20.1, SRG names).
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value, 1, "b");
    }

    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }
}

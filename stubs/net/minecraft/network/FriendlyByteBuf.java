// Stand-in for Minecraft's FriendlyByteBuf (1.20.1, SRG names): an in-memory buffer, written then read in order.
package net.minecraft.network;

import java.nio.ByteBuffer;

public class FriendlyByteBuf {
    private ByteBuffer data = ByteBuffer.allocate(64);
    private int reader;

    private ByteBuffer room(int bytes) {
        if (data.remaining() < bytes) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(data.capacity() * 2, data.position() + bytes));
            data = bigger.put(data.flip());
        }
        return data;
    }

    private int take(int bytes) {
        if (reader + bytes > data.position())
            throw new IndexOutOfBoundsException("read " + bytes + " bytes at " + reader + " of " + data.position());
        reader += bytes;
        return reader - bytes;
    }

    public FriendlyByteBuf writeInt(int v) { room(4).putInt(v); return this; }

    public int readInt() { return data.getInt(take(4)); }

    public FriendlyByteBuf writeFloat(float v) { room(4).putFloat(v); return this; }

    public float readFloat() { return data.getFloat(take(4)); }

    public FriendlyByteBuf writeDouble(double v) { room(8).putDouble(v); return this; }

    public double readDouble() { return data.getDouble(take(8)); }

    public FriendlyByteBuf writeByte(int v) { room(1).put((byte) v); return this; }

    public byte readByte() { return data.get(take(1)); }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    /// 7 bits a byte, high bit set while more follow: 300 is 0xAC 0x02.
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            // Six bytes pass here when the sixth ends the number; vanilla throws on any sixth
            // byte.
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }
}

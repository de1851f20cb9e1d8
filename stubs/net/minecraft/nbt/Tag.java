// Stand-in for Minecraft's Tag (1.20.1, SRG names); toString() is the SNBT form TagParser reads back.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
}

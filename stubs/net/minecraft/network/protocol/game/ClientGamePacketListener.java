// Stand-in for Minecraft's ClientGamePacketListener (1.20.1).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

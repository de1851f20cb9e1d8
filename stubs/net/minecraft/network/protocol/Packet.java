// Stand-in for Minecraft's Packet (1.20.1): in one process entities reach the client through its mirror, so it carries nothing.
package net.minecraft.network.protocol;

public interface Packet<T> {
}

// Stand-in for Minecraft's EntityDataSerializer (1.20.1): values are immutable boxes, so it only names a type.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

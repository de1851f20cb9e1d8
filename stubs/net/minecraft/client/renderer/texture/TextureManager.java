// Stand-in for Minecraft's TextureManager (1.20.1): no GPU textures here; it is only handed to render types.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}

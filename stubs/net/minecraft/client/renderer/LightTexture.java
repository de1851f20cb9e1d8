// Stand-in for Minecraft's LightTexture (1.20.1, SRG names): packed block/sky light.
package net.minecraft.client.renderer;

public class LightTexture {
    /** pack(0, 15) = 15 << 20 = 15728640: open sky, no block light. */
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }
}

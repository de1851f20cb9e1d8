// Stand-in for Minecraft's OverlayTexture (1.20.1, SRG names).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** pack(0, 10) = 10 << 16: no hurt tint, no white flash. */
    public static final int f_118083_ = 10 << 16;
}

// Stand-in for Minecraft's SpriteSet (1.20.1, SRG names).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The frame for this point of the life: age 5 of lifetime 10 over 8 frames gives frame 5 * 7 / 10 = 3. */
    TextureAtlasSprite m_5819_(int age, int lifetime);
}

// Stand-in for Minecraft's TextureSheetParticle (1.20.1, SRG names): a quad whose UVs come from its sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Vanilla also offers a random frame from a sprite set; this stub only picks frames by age.
 */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void m_108337_(TextureAtlasSprite sprite) {
        this.f_108321_ = sprite;
    }

    public void m_108339_(SpriteSet sprites) {
        if (!this.f_107220_) this.m_108337_(sprites.m_5819_(this.f_107224_, this.f_107225_));
    }

    @Override
    protected float m_5970_() {
        return this.f_108321_.m_118409_();
    }

    @Override
    protected float m_5952_() {
        return this.f_108321_.m_118410_();
    }

    @Override
    protected float m_5950_() {
        return this.f_108321_.m_118411_();
    }

    @Override
    protected float m_5951_() {
        return this.f_108321_.m_118412_();
    }
}

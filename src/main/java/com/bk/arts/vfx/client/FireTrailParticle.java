package com.bk.arts.vfx.client;

import com.bk.arts.client.LocalParticleVisibility;
import com.bk.arts.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Short-lived fire streak particle that drifts upward, grows slightly each tick and fades out at the end of its life.
 */
public class FireTrailParticle extends TextureSheetParticle {

    /** Shortest streak lifetime in ticks. */
    private static final int MIN_LIFE = 5;
    /** Random extra lifetime in ticks, so no two streaks fade in step. */
    private static final int LIFE_SPREAD = 7;

    /** Ticks at the end of the life spent fading; the rest stays opaque. */
    private static final float FADE_TICKS = 4.0f;

    private final SpriteSet sprites;
    /** Flips the sprite horizontally so streaks don't all look alike. */
    private final boolean mirrored;

    /**
     * Motion is set from the arguments as given, after super has run.
     */
    protected FireTrailParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, SpriteSet sprites) {
        super(level, x, y, z, dx, dy, dz);
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.sprites = sprites;
        // The random base size here is then compounded by the growth step on each tick.
        this.m_6569_(this.f_107223_.m_188501_() * 2.5f + 1.5f);
        this.f_107225_ = MIN_LIFE + this.f_107223_.m_188503_(LIFE_SPREAD);
        this.f_107226_ = -0.0025f;  // faint updraft
        this.mirrored = this.f_107223_.m_188499_();
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        // Stored before the move so the per-frame interpolation in m_5744_ spans exactly this
        // tick's step.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // t is 0 four ticks before f_107225_ and FADE_TICKS at it, so the ratio runs 0 to 1; with
        // f_107225_ = 9, counter 5 gives 0, 9 gives 1.
        float t = (float) this.f_107224_ - this.f_107225_ + FADE_TICKS;
        this.f_107230_ = Mth.m_144920_(1.0f, 0.0f, t / FADE_TICKS) * cameraAlphaFactor();

        // Post-increment compares the old value, so the alpha above is already set for the final
        // tick when removal happens.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
        } else {
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            // The random sign keeps sideways jitter unbiased.
            this.f_107215_ += this.f_107223_.m_188501_() / 500.0f * (this.f_107223_.m_188499_() ? 1 : -1);
            // Subtracting the negative f_107226_ adds 0.0025 every tick on top of the random lift.
            this.f_107216_ += this.f_107223_.m_188501_() / 100.0f - this.f_107226_;
            this.f_107217_ += this.f_107223_.m_188501_() / 500.0f * (this.f_107223_.m_188499_() ? 1 : -1);
            this.m_108339_(this.sprites);
            this.m_6569_(1.023f);  // grows slightly each tick
        }
    }

    /**
     * Softens the streak when the camera is close to it: the factor ramps from 0.5 up to full with the squared camera distance.
     */
    private float cameraAlphaFactor() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) {
            return 1.0f;
        }
        // dist is squared, so the factor stays 0.5 up to dist 3.5 and reaches 1 at dist 6, about
        // 1.87 and 2.45 blocks.
        double dist = mc.m_91290_().f_114358_.m_90583_().m_82531_(this.f_107212_, this.f_107213_, this.f_107214_);
        return Mth.m_14036_((float) ((dist - 1.0) / 5.0), 0.5f, 1.0f);
    }

    @Override
    protected float m_5970_() {
        // Calls super, not this, so the two overrides swap bounds without recursing into each
        // other.
        return this.mirrored ? super.m_5952_() : super.m_5970_();
    }

    @Override
    protected float m_5952_() {
        return this.mirrored ? super.m_5970_() : super.m_5952_();
    }

    @Override
    public int m_6355_(float partialTick) {
        return 15728880;  // full-bright
    }

    /** Applies the per-frame visibility mask from {@link LocalParticleVisibility} on top of the fade for this partial tick. */
    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTicks) {
        // Restored in finally so the per-frame mask never compounds into the stored alpha across
        // frames.
        float saved = this.f_107230_;
        this.f_107230_ = saved * LocalParticleVisibility.factor(camera, partialTicks,
                Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_), Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_), Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_), this.m_5902_(partialTicks));
        try {
            super.m_5744_(consumer, camera, partialTicks);
        } finally {
            this.f_107230_ = saved;
        }
    }

    /**
     * Drawn with a translucent render type so the particle alpha applies.
     */
    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.TYPE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new FireTrailParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}

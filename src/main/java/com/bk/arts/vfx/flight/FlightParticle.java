package com.bk.arts.vfx.flight;

import com.bk.arts.client.LocalParticleVisibility;
import com.bk.arts.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The particle every flight family draws with: its sprite steps through the family's frames over
 * its life, it moves by its course, fades by its fade, and is drawn as a camera-facing quad, two
 * quads crossed along an axis, or one flat quad across an axis.
 */
@OnlyIn(Dist.CLIENT)
public class FlightParticle extends TextureSheetParticle {

    /** How the velocity changes each tick. NONE keeps it exactly; the others damp it their way. */
    public enum Course { NONE, THROWN, FLAMING_STRIKE, SMOKE, CLOUD }

    /** NONE keeps the alpha it is given; LATE holds full alpha for 60% of the life; EARLY fades from birth. */
    public enum Fade { NONE, LATE, EARLY }

    public enum Mode { BILLBOARD, CROSS, FLAT }

    private final SpriteSet sprites;
    private final int frames, grow;
    private final Course course;
    private final Fade fade;
    private final Mode mode;
    private Vec3 axis;
    /** THROWN's per-tick velocity factor and downward pull; thrown() sets them. */
    private float drag = 0.92F, pull = 0.01F;

    /**
     * A delay is spent at negative age: until age reaches 0 the particle neither moves nor draws.
     * It then grows from nothing to full size over its first grow ticks (0 = at once).
     */
    public FlightParticle(ClientLevel level, SpriteSet sprites, int frames, Vec3 at, Vec3 velocity, float size,
                          int life, Course course, Fade fade, Mode mode, Vec3 axis, int grow, int delay) {
        super(level, at.f_82479_, at.f_82480_, at.f_82481_);
        this.sprites = sprites;
        this.frames = Math.max(1, frames);
        this.course = course;
        this.fade = fade;
        this.mode = mode;
        this.axis = axis == null ? null : Flight.unit(axis);
        this.grow = grow;
        this.f_107215_ = velocity.f_82479_;
        this.f_107216_ = velocity.f_82480_;
        this.f_107217_ = velocity.f_82481_;
        this.f_107663_ = size;
        this.f_107225_ = Math.max(1, life);
        this.f_107224_ = -Math.max(0, delay);
        // Courses apply their own damping, and flight particles pass through blocks.
        this.f_172258_ = 1.0F;
        this.f_107219_ = false;
        this.m_108337_(sprites.m_5819_(0, Math.max(1, this.frames - 1)));
    }

    /** Sets THROWN's drag (velocity kept per tick) and gravity (subtracted from vertical velocity per tick). */
    public void thrown(float drag, float gravity) {
        this.drag = drag;
        this.pull = gravity;
    }

    /** Points the CROSS and FLAT axis along flow; a near-zero flow keeps the old axis. */
    public void reaim(Vec3 flow) {
        if (flow.m_82556_() > 1.0E-8) this.axis = flow.m_82541_();
    }

    @Override
    public void m_5989_() {
        if (this.f_107224_ < 0) {
            this.f_107224_++;
            return;
        }
        switch (this.course) {
            case THROWN -> {
                this.f_107215_ *= this.drag;
                this.f_107216_ = this.f_107216_ * this.drag - this.pull;
                this.f_107217_ *= this.drag;
            }
            // A thrown tongue slows hard and licks upward.
            case FLAMING_STRIKE -> {
                this.f_107215_ *= 0.8;
                this.f_107216_ = this.f_107216_ * 0.8 + 0.006;
                this.f_107217_ *= 0.8;
            }
            case SMOKE -> {
                this.f_107215_ *= 0.96;
                this.f_107216_ += 0.002;
                this.f_107217_ *= 0.96;
                this.f_107663_ *= 1.02F;
            }
            case CLOUD -> {
                this.f_107215_ *= 0.92;
                this.f_107216_ *= 0.92;
                this.f_107217_ *= 0.92;
                this.f_107663_ *= 1.01F;
            }
            default -> {
            }
        }
        super.m_5989_();
        // Frames spread evenly over the life: 4 frames over 8 ticks show frame 2 at age 4.
        int frame = Math.min(this.frames - 1, this.f_107224_ * this.frames / this.f_107225_);
        this.m_108337_(this.sprites.m_5819_(frame, Math.max(1, this.frames - 1)));
        float t = (float) this.f_107224_ / this.f_107225_;
        if (this.fade == Fade.LATE) this.f_107230_ = Math.min(1.0F, (1.0F - t) / 0.4F);
        else if (this.fade == Fade.EARLY) this.f_107230_ = 1.0F - t;
    }

    @Override
    public float m_5902_(float partialTick) {
        if (this.grow <= 0) return this.f_107663_;
        return this.f_107663_ * Mth.m_14036_((this.f_107224_ + partialTick) / this.grow, 0.0F, 1.0F);
    }

    /** Read at draw time, so a subclass may change size, alpha and colour between two calls. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        if (this.f_107224_ < 0) return;
        double x = Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_);
        double y = Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_);
        double z = Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_);
        float saved = this.f_107230_, size = this.m_5902_(partialTick);
        // Faded near the local player's body in third person; restored so it never compounds.
        this.f_107230_ = saved * LocalParticleVisibility.factor(camera, partialTick, x, y, z, size);
        try {
            if (this.mode == Mode.BILLBOARD || this.axis == null) {
                super.m_5744_(buffer, camera, partialTick);
                return;
            }
            Vec3 centre = new Vec3(x, y, z).m_82546_(camera.m_90583_());
            Vec3 a = Flight.across(this.axis).m_82490_(size), b = this.axis.m_82537_(a);
            int light = this.m_6355_(partialTick);
            if (this.mode == Mode.FLAT) {
                this.quad(buffer, centre, a, b, light);
            } else {
                this.quad(buffer, centre, this.axis.m_82490_(size), a, light);
                this.quad(buffer, centre, this.axis.m_82490_(size), b, light);
            }
        } finally {
            this.f_107230_ = saved;
        }
    }

    /** Both windings, so the quad shows from either side. */
    private void quad(VertexConsumer buffer, Vec3 centre, Vec3 u, Vec3 v, int light) {
        int[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        for (int[] c : corners) {
            Vec3 p = centre.m_82549_(u.m_82490_(c[0])).m_82549_(v.m_82490_(c[1]));
            buffer.m_5483_(p.f_82479_, p.f_82480_, p.f_82481_)
                    .m_7421_(c[0] < 0 ? this.m_5970_() : this.m_5952_(), c[1] < 0 ? this.m_5950_() : this.m_5951_())
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                    .m_85969_(light).m_5752_();
        }
    }

    /** Flight effects glow: full-bright whatever the world light. */
    @Override
    public int m_6355_(float partialTick) {
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return TranslucentParticleRenderType.TYPE;
    }
}

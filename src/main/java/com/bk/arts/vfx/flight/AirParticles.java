/*
 * Client-only particle factory for air and death trails left by slash aftermath effects. A family
 * name maps to a SlashAftermath.ParticleKind, and each kind maps to a Profile holding base length,
 * width, life and opacity. Particles arrive either through provider(), used for registered
 * particle types with a random seed, or through spawn(), which adds one directly with a caller's
 * seed, scale and opacity. Each DriftingParticle draws two crossed quads lying along its flow,
 * slows down, bends its path slightly over time and fades out with a smoothstep curve.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.SlashAftermath;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Vector3f;

@OnlyIn(Dist.CLIENT)
public final class AirParticles {

    private AirParticles() {
    }

    /**
     * Only the two death families count as aftermath; the air families do not.
     */
    static boolean isAftermathFamily(String family) {
        return family.equals("death_filament") || family.equals("death_vapor");
    }

    static ParticleProvider<SimpleParticleType> provider(String family, SpriteSet sprites) {
        // An unknown family fails once, when the provider is built, not on each particle.
        SlashAftermath.ParticleKind kind = switch (family) {
            case "air_streak" -> SlashAftermath.ParticleKind.AIR_STREAK;
            case "air_wisp" -> SlashAftermath.ParticleKind.AIR_WISP;
            case "air_mote" -> SlashAftermath.ParticleKind.AIR_MOTE;
            case "death_filament" -> SlashAftermath.ParticleKind.DEATH_EMBER;
            case "death_vapor" -> SlashAftermath.ParticleKind.DEATH_WISP;
            default -> throw new IllegalArgumentException("Unknown aftermath family: " + family);
        };

        return (options, level, x, y, z, vx, vy, vz) -> {
            // While Flight.halved is set, a random boolean drops about half of the requests by
            // returning null instead of a particle.
            if (Flight.halved.getAsBoolean() && level.f_46441_.m_188499_())
                return null;

            return create(kind, sprites, level,
                    new Vec3(x, y, z), new Vec3(vx, vy, vz),
                    level.f_46441_.m_188502_(), 1F, 1F);
        };
    }

    /**
     * Returns false without spawning when the sprite set for the kind's family is absent from
     * Flight.SPRITES.
     */
    static boolean spawn(SlashAftermath.ParticleKind kind, ClientLevel level,
                         Vec3 from, Vec3 flow, int seed, float scale, float opacity) {
        Profile p = profile(kind);
        SpriteSet sprites = Flight.SPRITES.get(p.family);

        if (sprites == null)
            return false;

        Minecraft.m_91087_().f_91061_.m_107344_(create(kind, sprites, level, from, flow, seed, scale, opacity));

        return true;
    }

    private static DriftingParticle create(SlashAftermath.ParticleKind kind, SpriteSet sprites, ClientLevel level,
                                           Vec3 from, Vec3 flow, int seed, float scale, float opacity) {
        Profile p = profile(kind);

        // unit(seed) is evaluated with the same seed for length and width, so both get the same
        // factor in [0.85, 1.15) and keep their ratio; a seed with unit 0.5 leaves an AIR_STREAK
        // at scale 1 with length 0.8 and width 0.1.
        return new DriftingParticle(level, sprites, from, flow,
                p.length * scale * (0.85F + 0.3F * (float) unit(seed)),
                p.width * scale * (0.85F + 0.3F * (float) unit(seed)),
                p.life, seed, p.opacity * opacity);
    }

    private static Profile profile(SlashAftermath.ParticleKind kind) {
        // The switch has no default, so each new ParticleKind constant needs a case here before
        // the code compiles.
        return switch (kind) {
            case AIR_STREAK -> new Profile("air_streak", 0.8F, 0.1F, 8, 0.75F);
            case AIR_WISP -> new Profile("air_wisp", 0.7F, 0.14F, 12, 0.45F);
            case AIR_MOTE -> new Profile("air_mote", 0.09F, 0.025F, 6, 0.35F);
            case DEATH_EMBER -> new Profile("death_filament", 0.45F, 0.065F, 9, 0.85F);
            case DEATH_WISP -> new Profile("death_vapor", 0.75F, 0.17F, 14, 0.55F);
        };
    }

    private record Profile(String family, float length, float width, int life, float opacity) {
    }

    /**
     * Bit-mixing steps spread nearby seeds apart; dividing the unsigned 32-bit result by 2^32 maps
     * it to [0, 1).
     */
    static double unit(int value) {
        int h = value;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;

        return Integer.toUnsignedLong(h) / 4294967296D;
    }

    private static final class DriftingParticle extends FlightParticle {

        private final double phase;
        private final float opacity;
        private final float halfLength;
        private final float halfWidth;
        private final SpriteSet directionalSprites;
        private final Vec3 bendAxis;

        private Vec3 directionalAxis;

        DriftingParticle(ClientLevel level, SpriteSet sprites, Vec3 from, Vec3 flow,
                         float length, float width, int life, int seed, float opacity) {
            // A flow with squared length at most 1e-8 has no usable direction, so +X is used
            // instead, here and for the drawing axis.
            super(level, sprites, 16, from, flow, length, life,
                    FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.CROSS,
                    flow.m_82556_() > 1.0E-8 ? flow.m_82541_() : new Vec3(1D, 0D, 0D), 0, 0);

            // XORing the seed with a constant makes the bend phase vary apart from the size factor
            // taken from the same seed.
            this.phase = unit(seed ^ 0x2E9514DB) * Math.PI * 2D;
            this.opacity = Math.max(0F, Math.min(1F, opacity));
            this.halfLength = length * 0.5F;
            this.halfWidth = width * 0.5F;
            this.directionalSprites = sprites;
            this.directionalAxis = flow.m_82556_() > 1.0E-8 ? flow.m_82541_() : new Vec3(1D, 0D, 0D);

            // When the axis is nearly vertical, +Z replaces +Y as the reference so the cross
            // product does not collapse to zero.
            Vec3 up = Math.abs(this.directionalAxis.f_82480_) > 0.95D
                    ? new Vec3(0D, 0D, 1D) : new Vec3(0D, 1D, 0D);
            this.bendAxis = this.directionalAxis.m_82537_(up).m_82541_();
            this.f_107230_ = this.opacity;
        }

        @Override
        public void reaim(Vec3 flow) {
            super.reaim(flow);

            // A near-zero flow keeps the previous drawing axis rather than normalising a zero
            // vector.
            if (flow.m_82556_() > 1.0E-8)
                this.directionalAxis = flow.m_82541_();
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            if (this.f_107224_ < 0)
                return;

            // Chooses one of 16 sprite frames by age: lifetime 8, age 3 and partial tick 0.5 give
            // 3.5 * 16 / 8 = 7; the min keeps the last partial tick at frame 15.
            int frame = Math.min(15, (int) Math.floor(
                    (this.f_107224_ + partialTick) * 16D / this.f_107225_));

            this.m_108337_(this.directionalSprites.m_5819_(frame, 15));

            Vec3 eye = camera.m_90583_();
            // Interpolated position relative to the camera, as the vertex buffer expects.
            float rx = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - eye.f_82479_);
            float ry = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - eye.f_82480_);
            float rz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - eye.f_82481_);
            Vector3f along = new Vector3f((float) this.directionalAxis.f_82479_,
                    (float) this.directionalAxis.f_82480_, (float) this.directionalAxis.f_82481_);
            Vector3f up = Math.abs(along.y) > 0.95F
                    ? new Vector3f(0F, 0F, 1F) : new Vector3f(0F, 1F, 0F);
            Vector3f side = new Vector3f(along).cross(up).normalize();
            Vector3f upright = new Vector3f(side).cross(along).normalize();
            int light = this.m_6355_(partialTick);
            float a = this.visibility(this.f_107224_ + partialTick);

            // Two quads share the length axis but cross at right angles, so the streak has width
            // from any viewing angle.
            this.directionalQuad(buffer, rx, ry, rz, along, upright, a, light);
            this.directionalQuad(buffer, rx, ry, rz, along, side, a, light);
        }

        private void directionalQuad(VertexConsumer buffer, float rx, float ry, float rz,
                                     Vector3f along, Vector3f across, float a, int light) {
            // The four corners are emitted, then repeated in reverse order, giving the face both
            // windings so it shows from either side when back faces are culled.
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, -1, -1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, -1, 1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, 1, 1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, 1, -1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, 1, -1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, 1, 1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, -1, 1, light);
            this.directionalCorner(buffer, rx, ry, rz, along, across, a, -1, -1, light);
        }

        private void directionalCorner(VertexConsumer buffer, float rx, float ry, float rz,
                                       Vector3f along, Vector3f across, float a,
                                       int alongSign, int acrossSign, int light) {
            buffer.m_5483_(
                    rx + along.x * alongSign * this.halfLength + across.x * acrossSign * this.halfWidth,
                    ry + along.y * alongSign * this.halfLength + across.y * acrossSign * this.halfWidth,
                    rz + along.z * alongSign * this.halfLength + across.z * acrossSign * this.halfWidth)
                    .m_7421_(alongSign < 0 ? this.m_5970_() : this.m_5952_(),
                            acrossSign < 0 ? this.m_5950_() : this.m_5951_())
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, a)
                    .m_85969_(light)
                    .m_5752_();
        }

        private float visibility(float age) {
            // Alpha holds at full opacity through age 1, then a smoothstep takes it to 0 by the
            // lifetime: lifetime 9, age 5 gives fade 0.5 and half the opacity.
            float fade = Mth.m_14036_((age - 1F) / Math.max(1, this.f_107225_ - 1), 0F, 1F);

            return this.opacity * (1F - fade * fade * (3F - 2F * fade));
        }

        @Override
        public void m_5989_() {
            // Velocity loses 20% each tick before the move.
            Vec3 velocity = new Vec3(this.f_107215_, this.f_107216_, this.f_107217_).m_82490_(0.80D);

            // Gentle arc: the wake bends only slightly after the flow has settled.
            if (this.f_107224_ >= 2) {
                // From age 2 the velocity turns by at most 0.006 radians about bendAxis,
                // oscillating with the seeded phase; because the axis was fixed at construction,
                // turning about it keeps the velocity in one plane.
                double angle = Math.sin(this.phase + this.f_107224_ * 0.31D) * 0.006D;
                velocity = velocity.m_82490_(Math.cos(angle))
                        .m_82549_(this.bendAxis.m_82537_(velocity).m_82490_(Math.sin(angle)));
            }

            this.f_107215_ = velocity.f_82479_;
            this.f_107216_ = velocity.f_82480_;
            this.f_107217_ = velocity.f_82481_;
            super.m_5989_();
            // Alpha is recomputed after the base tick has advanced the age.
            this.f_107230_ = this.visibility(this.f_107224_);

            // Re-aiming to the bent velocity keeps the quads lined up with the curved path.
            if (velocity.m_82556_() > 1.0E-8)
                this.reaim(velocity);
        }
    }
}

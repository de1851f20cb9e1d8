/*
 * Plays a one-shot trail described by a packet: a short translucent ribbon between a root edge and
 * a tip edge and, when flagged, a spray of flame particles along the tip edge. play checks the
 * packet values and every derived point before it touches the client, then adds one Ribbon and up
 * to six Flame particles. Ribbon draws its own two-sided quad, sliding a narrow texture window
 * across the sprite while it fades over five ticks. Flame draws a second pass over itself, smaller
 * and nearly black, that grows in as the flame ages.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DeathWeaponTrailFlight {

    private DeathWeaponTrailFlight() {}

    public static void play(final FlightPacket packet) {
        // Needs exactly eight entries in f, all finite, or the packet is dropped without any
        // effect. Entries 0–2 and 3–5 are offsets from rootA to the two tip points.
        if (packet.f.length != 8) {
            return;
        }
        for (final float value : packet.f) {
            if (!Float.isFinite(value)) {
                return;
            }
        }
        final Vec3 rootA = packet.at;
        final Vec3 rootB = rootA.m_82549_(packet.dir);
        final Vec3 tipA = rootA.m_82520_(packet.f[0], packet.f[1], packet.f[2]);
        final Vec3 tipB = rootA.m_82520_(packet.f[3], packet.f[4], packet.f[5]);
        // Rejects points that are not finite or that lie more than 16 blocks (256 squared) from
        // rootA, which limits how large the ribbon can be.
        if (!finite(rootA) || !finite(rootB) || !finite(tipA) || !finite(tipB)
                || rootA.m_82557_(rootB) > 256.0D || rootA.m_82557_(tipA) > 256.0D
                || rootA.m_82557_(tipB) > 256.0D) {
            return;
        }
        final Minecraft client = Minecraft.m_91087_();
        final ClientLevel world = client.f_91073_;
        if (world == null) {
            return;
        }
        final SpriteSet trace = Flight.SPRITES.get("cursed_blood_trace");
        if (trace != null) {
            client.f_91061_.m_107344_(new Ribbon(world, trace, rootA, rootB, tipA, tipB));
        }
        // Flames are only spawned when entry 7 is at least 0.5.
        if (packet.f[7] < 0.5F) {
            return;
        }
        // The axis is the average direction of the root and tip edges. The normal is perpendicular
        // to both that axis and the root-to-tip bridge, so the flames scatter off the side of the
        // ribbon.
        final Vec3 axis = rootB.m_82546_(rootA).m_82549_(tipB.m_82546_(tipA)).m_82541_();
        final Vec3 toBridge = tipB.m_82546_(rootB);
        final Vec3 normal = axis.m_82537_(toBridge).m_82541_();
        for (int i = 0; i < 6; i++) {
            // With halving on, only indices 0, 2 and 4 spawn.
            if (Flight.halved.getAsBoolean() && i % 2 != 0) {
                continue;
            }
            // Spreads the flames along the tip edge in six jittered slots from 12% to 100%. For
            // example, i = 3 with jitter 0.5 gives 0.12 + 0.88 × 3.5 / 6, about 0.633.
            final double reach = 0.12D + 0.88D * (i + world.f_46441_.m_188500_()) / 6.0D;
            final Vec3 root = tipA.m_165921_(tipB, reach);
            // Adds a random sideways push of up to ±0.025 along the normal, 0.015–0.04 along the
            // axis and a fixed lift of 0.035.
            final Vec3 velocity = normal.m_82490_((world.f_46441_.m_188500_() * 2.0D - 1.0D) * 0.025D)
                    .m_82549_(axis.m_82490_(0.015D + world.f_46441_.m_188500_() * 0.025D))
                    .m_82520_(0.0D, 0.035D, 0.0D);
            // The first slot uses the smaller spew sprite, and the others use larger flames.
            final String family = i == 0 ? "flight_fire_spew" : "fire_flame";
            final SpriteSet art = Flight.SPRITES.get(family);
            if (art == null || root.m_82557_(client.f_91063_.m_109153_().m_90583_()) > 64.0D * 64.0D) {
                continue;
            }
            final float scale = (i == 0 ? 0.65F : 1.35F) + world.f_46441_.m_188501_() * 0.20F;
            final Flame flame = new Flame(world, art, FlightParticles.FRAMES.get(family), root, velocity, scale, 10);
            flame.thrown(0.90F, 0.0F);
            client.f_91061_.m_107344_(flame);
        }
    }

    private static boolean finite(final Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    private static final class Flame extends FlightParticle {
        Flame(
                final ClientLevel level,
                final SpriteSet sprites,
                final int frames,
                final Vec3 at,
                final Vec3 velocity,
                final float scale,
                final int life
        ) {
            super(level, sprites, frames, at, velocity, scale, life, Course.THROWN, Fade.LATE,
                    Mode.BILLBOARD, null, 0, 0);
        }

        @Override
        public void m_5744_(
                final VertexConsumer out,
                final Camera camera,
                final float partial
        ) {
            // Saves alpha and size so the core pass can change them; both are restored afterwards
            // so the next frame does not start from the shrunken, darkened values.
            final float alpha = this.f_107230_;
            final float scale = this.f_107663_;
            final float phase = (this.f_107224_ + partial) / this.f_107225_;
            this.m_107253_(1.0F, 0.012F, 0.025F);
            super.m_5744_(out, camera, partial);

            // The core factor rises linearly from 0 at 18% of life to 1 at 50%. At phase 0.34 it
            // is 0.5, so the dark core is drawn at 64% size and half alpha.
            final float core = Math.max(0.0F, Math.min(1.0F, (phase - 0.18F) / 0.32F));
            if (core > 0.0F) {
                this.f_107663_ = scale * (0.50F + 0.28F * core);
                this.f_107230_ = alpha * core;
                this.m_107253_(0.006F, 0.001F, 0.003F);
                super.m_5744_(out, camera, partial);
            }
            this.f_107663_ = scale;
            this.f_107230_ = alpha;
            this.m_107253_(1.0F, 0.012F, 0.025F);
        }
    }

    /**
     * A ribbon that spans the four points, lasts five ticks and draws its vertices relative to the
     * camera.
     */
    private static final class Ribbon extends TextureSheetParticle {
        private final Vec3 pointA;
        private final Vec3 pointB;
        private final Vec3 pointC;
        private final Vec3 pointD;
        private final ClientLevel world;

        Ribbon(
                final ClientLevel world,
                final SpriteSet sprite,
                final Vec3 pointA,
                final Vec3 pointB,
                final Vec3 pointC,
                final Vec3 pointD
        ) {
            super(world, pointA.f_82479_, pointA.f_82480_, pointA.f_82481_);
            this.world = world;
            this.pointA = pointA;
            this.pointB = pointB;
            this.pointC = pointC;
            this.pointD = pointD;
            this.f_107225_ = 5;
            this.f_107219_ = false;
            this.m_108337_(sprite.m_5819_(0, 1));
            // The box covers all four points plus a margin of 0.4.
            this.m_107259_(new AABB(pointA, pointB)
                    .m_82367_(new AABB(pointC, pointD)).m_82400_(0.40D));
        }

        @Override
        public void m_5989_() {
            // Removes itself after five ticks or as soon as the client level changes.
            if (++this.f_107224_ >= this.f_107225_ || Minecraft.m_91087_().f_91073_ != this.world) {
                this.m_107274_();
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return TranslucentParticleRenderType.TYPE;
        }

        @Override
        public void m_5744_(
                final VertexConsumer out,
                final Camera camera,
                final float partial
        ) {
            final float progress = Math.max(0.0F, Math.min(1.0F, (this.f_107224_ + partial) / this.f_107225_));
            // Alpha falls from 0.5 to 0 over the ribbon's life.
            final float alpha = 0.50F * (1.0F - progress);
            final Vec3 eye = camera.m_90583_();
            final Vec3 a = this.pointA.m_82546_(eye);
            final Vec3 b = this.pointB.m_82546_(eye);
            // c and d take pointD and pointC in that order, so the vertices run around the quad's
            // edge: rootA, rootB, tipB, tipA.
            final Vec3 c = this.pointD.m_82546_(eye);
            final Vec3 d = this.pointC.m_82546_(eye);
            // The U window slides from the sprite's right edge toward its left edge, and the right
            // edge leads by 0.5/7.5 of the width, capped at the full width. At progress 0.5 the
            // quad shows the strip from 50% to about 56.7% of the sprite.
            final float leftU = this.m_5970_() + (this.m_5952_() - this.m_5970_()) * (1.0F - progress);
            final float rightU = this.m_5970_() + (this.m_5952_() - this.m_5970_())
                    * Math.min(1.0F, 1.0F - progress + 0.5F / 7.5F);
            // The quad is sent twice, the second time in reverse order, so it shows from both
            // sides.
            this.vertex(out, a, leftU, this.m_5950_(), alpha);
            this.vertex(out, b, leftU, this.m_5951_(), alpha);
            this.vertex(out, c, rightU, this.m_5951_(), alpha);
            this.vertex(out, d, rightU, this.m_5950_(), alpha);
            this.vertex(out, d, rightU, this.m_5950_(), alpha);
            this.vertex(out, c, rightU, this.m_5951_(), alpha);
            this.vertex(out, b, leftU, this.m_5951_(), alpha);
            this.vertex(out, a, leftU, this.m_5950_(), alpha);
        }

        private void vertex(
                final VertexConsumer out,
                final Vec3 p,
                final float u,
                final float v,
                final float alpha
        ) {
            out.m_5483_(p.f_82479_, p.f_82480_, p.f_82481_).m_7421_(u, v).m_85950_(1.0F, 0.025F, 0.045F, alpha)
                    .m_85969_(15728880).m_5752_();
        }
    }
}

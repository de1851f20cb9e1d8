/*
 * Runs a client-only blizzard around a fixed centre: each tick spawns a batch of frost cloud and
 * frost flake particles on circular orbits, and it can also play one looping wind sound at that
 * spot. The batch size follows the density and an envelope that fades in and fades out. Each
 * particle keeps a reference to the storm and recomputes its own position every tick from the
 * storm's centre and height and from cached ground heights. The storm, its particles and the sound
 * all end when the age reaches the duration or the client level changes, and the shared finished
 * flag is how the particles and the sound learn of it.
 */
package com.bk.arts.vfx.flight;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Orbiting frost clouds and flakes with one looping local sound for blizzard storms. */
@OnlyIn(Dist.CLIENT)
public final class BlizzardFlight implements Flight.Script {

    /**
     * Captured once at construction. tick compares it with the client's current level, so the
     * storm stops when the level changes or when no level existed at the start.
     */
    private final ClientLevel level = Minecraft.m_91087_().f_91073_;
    private final Vec3 centre;
    private final int duration;
    private final int density;
    private final float radius;
    private final float height;
    private final Wind sound;
    /**
     * Caches ground heights per block column, keyed by the packed floored x and z, so each column
     * is probed at most once per storm.
     */
    private final Map<Long, Double> floors = new HashMap<>();
    private int age;
    private boolean finished;

    public BlizzardFlight(
            final FlightSpec visual,
            final Vec3 centre,
            final int duration,
            final float radius,
            final float height,
            final int density,
            final int soundClass
    ) {
        this.centre = centre;
        // Inputs are clamped: duration to 1–1200 ticks, radius to 0.5–5, height to 0.5–3 and
        // density to 1–48 particles per tick. For example, a requested radius of 8 becomes 5.
        this.duration = Math.max(1, Math.min(1200, duration));
        this.radius = Math.max(0.5F, Math.min(5.0F, radius));
        this.height = Math.max(0.5F, Math.min(3.0F, height));
        this.density = Math.max(1, Math.min(48, density));
        // A negative soundClass means no sound at all. The sound is only started when a level
        // exists.
        this.sound = soundClass < 0 ? null : new Wind(this, soundClass);
        if (this.sound != null && this.level != null) Minecraft.m_91087_().m_91106_().m_120367_(this.sound);
    }

    @Override
    public boolean tick() {
        // Ends on a level change, a missing level or expiry. Calling finish starts the sound's
        // short fade, and returning false tells the caller that this script is done.
        if (Minecraft.m_91087_().f_91073_ != this.level || this.level == null || this.age >= this.duration) {
            this.finished = true;
            if (this.sound != null) this.sound.finish();
            return false;
        }
        // The envelope rises over the first 10 ticks and falls over the last 12. With duration 100
        // at age 0 it is 0.1, so a density of 48 emits round(4.8) = 5 particles, and at least one
        // is emitted on every live tick.
        final float fade = Math.min(1.0F, (this.age + 1.0F) / 10.0F)
                * Math.min(1.0F, (this.duration - this.age) / 12.0F);
        final int batch = Math.max(1, Math.round(this.density * fade));
        final RandomSource random = this.level.f_46441_;
        for (int index = 0; index < batch; index++) {
            // Every third index (0, 3, 6 and so on) is a flake, and the rest are clouds.
            final boolean cloud = index % 3 != 0;
            final String family = cloud ? "frost_cloud" : "frost_flake";
            final float scale = (cloud ? 0.60F : 0.30F) * (0.85F + random.m_188501_() * 0.30F);
            // Taking the square root of a uniform sample spreads clouds evenly over the disc's
            // area instead of bunching them at the centre. Flakes at even indices are moved out to
            // the 72–100% band instead.
            float distance = (float) Math.sqrt(random.m_188500_());
            if (!cloud && index % 2 == 0) distance = 0.72F + random.m_188501_() * 0.28F;
            // The base angle advances 0.24 radians per tick and spaces the batch evenly around the
            // circle, plus up to 0.3 radians of jitter.
            final float theta = this.age * 0.24F + (float) (index * Math.PI * 2.0 / batch)
                    + random.m_188501_() * 0.30F;
            final float start = cloud ? 0.15F + random.m_188501_() * this.height * 0.45F
                    : 0.20F + random.m_188501_() * this.height * 0.80F;
            // Lifetime is capped by the ticks that remain, so no particle outlives the storm, and
            // a life of 1 or less is skipped.
            final int life = Math.min(this.duration - this.age,
                    (cloud ? 28 : 24) + random.m_188503_(8));
            if (life > 1) this.emit(family, scale, life, distance, theta, start, cloud);
        }
        this.age++;
        return true;
    }

    private void emit(
            final String family,
            final float scale,
            final int life,
            final float distance,
            final float theta,
            final float start,
            final boolean cloud
    ) {
        final Minecraft client = Minecraft.m_91087_();
        final SpriteSet sprites = Flight.SPRITES.get(family);
        // Skips the particle if its sprite family is not registered or if the storm centre is more
        // than 64 blocks from the camera.
        if (sprites == null || this.centre.m_82557_(client.f_91063_.m_109153_().m_90583_()) > 64.0D * 64.0D) {
            return;
        }
        // When Flight.halved is set, about half of the particles are dropped at random.
        if (Flight.halved.getAsBoolean() && this.level.f_46441_.m_188499_()) {
            return;
        }
        // Reduces the usable radius by part of the particle's scale so the sprite stays inside the
        // storm. With radius 2 and scale 0.6 the clearance is 1.568, and a distance of 0.5 puts
        // the particle on a ring of radius 0.784.
        final float clearance = Math.max(0.0F, this.radius - scale * 0.72F);
        final float ring = clearance * distance;
        client.f_91061_.m_107344_(new Mote(this, sprites, family, scale, life, ring, theta, start, cloud));
    }

    private double floor(final double x, final double z) {
        // Shift binds tighter than & and & tighter than ^, so the floored x fills the high 32 bits
        // and the floored z the low 32 bits. The mask stops a negative z from setting the high
        // bits.
        final long key = (long) Math.floor(x) << 32 ^ (long) Math.floor(z) & 0xffff_ffffL;
        return this.floors.computeIfAbsent(key, unused -> {
            // Probes from half a block above the centre. If no floor is found the centre height is
            // used, and any result is clamped to within one block of the centre, so uneven terrain
            // cannot move particles far.
            final Double measured = Flight.floorUnder(new Vec3(x, this.centre.f_82480_ + 0.5D, z));
            return measured == null
                    ? this.centre.f_82480_
                    : Math.max(this.centre.f_82480_ - 1.0D, Math.min(this.centre.f_82480_ + 1.0D, measured));
        });
    }

    /**
     * A particle whose angle and height are worked out from its own age on each tick, not moved by
     * velocity.
     */
    private static final class Mote extends FlightParticle {

        private final BlizzardFlight storm;
        private final float orbit;
        private final float angle;
        private final float startHeight;
        private final float spin;
        private final float rise;

        Mote(
                final BlizzardFlight storm,
                final SpriteSet sprites,
                final String family,
                final float scale,
                final int life,
                final float orbit,
                final float angle,
                final float startHeight,
                final boolean cloud
        ) {
            super(
                    storm.level, sprites, FlightParticles.FRAMES.getOrDefault(family, 8),
                    Mote.position(storm, orbit, angle, startHeight), Vec3.f_82478_, scale, life,
                    Course.NONE, Fade.LATE, Mode.BILLBOARD, null, 0, 0
            );
            this.storm = storm;
            this.orbit = orbit;
            this.angle = angle;
            this.startHeight = startHeight;
            // Flakes spin and rise faster than clouds.
            this.spin = cloud ? 0.13F : 0.22F;
            this.rise = cloud ? 0.016F : 0.020F;
        }

        private static Vec3 position(
                final BlizzardFlight storm,
                final float orbit,
                final float theta,
                final float localHeight
        ) {
            final double x = storm.centre.f_82479_ + Math.cos(theta) * orbit;
            final double z = storm.centre.f_82481_ + Math.sin(theta) * orbit;
            // The height above the column's floor is capped at 0.1 below the storm height, so
            // rising particles level off at the top instead of climbing out.
            return new Vec3(x, storm.floor(x, z) + Math.min(storm.height - 0.10F, localHeight), z);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // Particles are removed together with the storm rather than living out their own
            // lifetime.
            if (this.storm.finished || this.storm.age >= this.storm.duration) {
                this.m_107274_();
                return;
            }
            // The angle is the start angle plus age times spin. For example, a cloud at age 10 has
            // turned 1.3 radians and risen 0.16.
            final Vec3 point = Mote.position(this.storm, this.orbit,
                    this.angle + this.f_107224_ * this.spin, this.startHeight + this.f_107224_ * this.rise);
            this.m_107264_(point.f_82479_, point.f_82480_, point.f_82481_);
        }
    }

    /**
     * A wind loop placed 0.8 above the storm centre. It keeps playing while the storm runs and
     * stops at once if the client level changes.
     */
    private static final class Wind extends FadingLoopSound {

        Wind(final BlizzardFlight storm, final int soundClass) {
            super(
                    SoundEvents.f_11886_, SoundSource.PLAYERS,
                    () -> !storm.finished && storm.age < storm.duration,
                    () -> storm.level != null && Minecraft.m_91087_().f_91073_ == storm.level
            );
            f_119575_ = storm.centre.f_82479_;
            f_119576_ = storm.centre.f_82480_ + 0.80D;
            f_119577_ = storm.centre.f_82481_;
            // Dividing by 0.60 makes the default class 1.0, class 0 gives 0.65 and class 2 gives
            // 1.35. Any class other than 0 or 2 behaves like the default. Class 2 also sets
            // f_119574_ to 1.30 instead of 0.70.
            f_119573_ = (soundClass == 0 ? 0.39F : soundClass == 2 ? 0.81F : 0.60F) / 0.60F;
            f_119574_ = soundClass == 2 ? 1.30F : 0.70F;
            f_119582_ = false;
            f_119580_ = SoundInstance.Attenuation.LINEAR;
        }
    }

}

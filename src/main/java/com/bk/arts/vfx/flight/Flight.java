package com.bk.arts.vfx.flight;

import com.bk.arts.client.PersistentTrailAudio;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client drawing core of the flight visuals: the spawner every flight class shares, the one-shot
 * draws the packets ask for, and the scripts {@link FlightFx} steps once a tick.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    private Flight() {}

    /** Draw scale of the packet being played; FlightClient sets it from the spec before dispatch. */
    public static float SIZE = 1.0F;
    /** Share of particles actually spawned, 1 = all; explosions thin their emission through it. */
    public static float emissionDensity = 1.0F;
    /** Decreased-particle mode: while it answers true, emitters drop about half their particles. */
    public static BooleanSupplier halved = () -> false;
    /** Sprite sets by family, filled as the particle providers are registered. */
    public static final Map<String, SpriteSet> SPRITES = new HashMap<>();

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);

    public static void sprites(String family, SpriteSet sprites) {
        SPRITES.put(family, sprites);
    }

    public static RandomSource rnd() {
        return RANDOM;
    }

    /** 0.8 to 1.2, so repeated puffs do not look stamped. */
    public static float vary() {
        return 0.8F + 0.4F * RANDOM.m_188501_();
    }

    /** A tongue's width: the base, 0.75 to 1.25 times. */
    public static float wakeWidth(float base, RandomSource random) {
        return base * (0.75F + 0.5F * random.m_188501_());
    }

    /** The school's own family for a part: FIRE's "spew" is flight_fire_spew (see FlightParticles). */
    public static String family(FlightSpec spec, String part) {
        return "flight_" + spec.school().name().toLowerCase(Locale.ROOT) + "_" + part;
    }

    public static void spawn(String family, Vec3 at, Vec3 velocity, float size, int life, Course course,
                             Fade fade, int delay) {
        spawn(family, at, velocity, size, life, course, fade, Mode.BILLBOARD, null, 0, delay);
    }

    /**
     * Adds one particle at SIZE scale. Nothing is added when the family has no sprites, the point is
     * over 64 blocks from the camera, or the emission density or halved mode thins it out: at
     * density 0.25 about one call in four spawns.
     */
    public static void spawn(String family, Vec3 at, Vec3 velocity, float size, int life, Course course,
                             Fade fade, Mode mode, Vec3 axis, int grow, int delay) {
        Minecraft mc = Minecraft.m_91087_();
        SpriteSet sprites = SPRITES.get(family);
        if (sprites == null || mc.f_91073_ == null || RANDOM.m_188501_() >= emissionDensity
                || halved.getAsBoolean() && RANDOM.m_188499_()
                || at.m_82557_(mc.f_91063_.m_109153_().m_90583_()) > 64.0 * 64.0) return;
        mc.f_91061_.m_107344_(new FlightParticle(mc.f_91073_, sprites, FlightParticles.FRAMES.getOrDefault(family, 8),
                at, velocity, size * SIZE, life, course, fade, mode, axis, grow, delay));
    }

    /** Top of the first solid block within 8 blocks under the point, or null over a void. */
    public static Double floorUnder(Vec3 at) {
        BlockHitResult hit = clip(at, at.m_82520_(0.0, -8.0, 0.0));
        return hit == null || hit.m_6662_() == HitResult.Type.MISS ? null : hit.m_82450_().f_82480_;
    }

    /** Outward face of the block an effect arriving along dir meets within half a block, else straight up. */
    public static Vec3 surface(Vec3 at, Vec3 dir) {
        Vec3 step = unit(dir).m_82490_(0.5);
        BlockHitResult hit = clip(at.m_82546_(step), at.m_82549_(step));
        if (hit == null || hit.m_6662_() == HitResult.Type.MISS) return UP;
        Direction face = hit.m_82434_();
        return new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
    }

    /** Whether the point lies in a solid block: probed just behind a surface, it says the effect sits on one. */
    public static boolean onFloor(Vec3 at) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_186434_(null, new AABB(at, at).m_82400_(1.0E-3)).iterator().hasNext();
    }

    private static BlockHitResult clip(Vec3 from, Vec3 to) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? null : level.m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
    }

    public static void landing(FlightSpec spec, Vec3 at, Vec3 dir, boolean small) {
        landing(spec, at, dir, small, 1);
    }

    /**
     * A landing: a spew burst and ray streaks out of the surface hit, smoke, `waves` shock rings two
     * ticks apart, a flat afterglow, and the spec's pillar, chips and embers when it has them. Small
     * landings draw at 0.55 scale. An explosion's spec carries its ring path length in l: level 1
     * (6.6 across) gives l = 3, so its rings leave at 3 times a plain landing's speed.
     */
    public static void landing(FlightSpec spec, Vec3 at, Vec3 dir, boolean small, int waves) {
        float s = small ? 0.55F : 1.0F, l = Math.max(0.3F, spec.length());
        Vec3 normal = surface(at, dir);
        // A ring hugs the surface when the spec lets it and the point sits on one; otherwise it
        // stands across the travel direction, as a blast in mid-air does.
        boolean hug = spec.surface() && onFloor(at.m_82546_(normal.m_82490_(0.05))) || dir.m_82556_() < 1.0E-6;
        Vec3 ring = hug ? normal : unit(dir);
        for (int i = 0; i < Math.round(spec.burst() * s); i++)
            spawn(family(spec, "spew"), at,
                    hemisphere(normal).m_82542_(spec.sideStretch(), 1.0, spec.sideStretch()).m_82490_(0.16 * s * l),
                    0.5F * s * vary(), 9 + RANDOM.m_188503_(5), Course.THROWN, Fade.LATE, 0);
        for (int i = 0; i < Math.round(spec.rays() * s); i++)
            spawn(family(spec, "ray"), at, hemisphere(normal).m_82490_(0.4 * spec.streak() * s), 0.22F * s, 5,
                    Course.NONE, Fade.LATE, 0);
        for (int i = 0; i < Math.round(3.0F * spec.smokeMul() * s); i++)
            spawn(family(spec, "cloud"), at.m_82549_(hemisphere(normal).m_82490_(0.4 * s)), normal.m_82490_(0.03),
                    0.9F * s * vary(), 22, Course.SMOKE, Fade.LATE, 3);
        for (int wave = 0; wave < waves; wave++) {
            // figure layers per wave, each a little slower and a tick later than the one before.
            for (int layer = 0; layer < Math.max(1, spec.figure()); layer++)
                ring(family(spec, "cloud"), at, ring, (0.12 + 0.08 * spec.shock()) * l * s * (1.0 - 0.2 * layer),
                        0.4F * s, 2 * wave + layer);
        }
        spawn(family(spec, "afterglow"), at.m_82549_(normal.m_82490_(0.02)), Vec3.f_82478_,
                (1.1F * l + spec.pool()) * s, 14, Course.NONE, Fade.LATE, Mode.FLAT, normal, 5, 0);
        if (spec.pillar() > 0.0F) pillar(at, spec.pillar() * s);
        if (spec.shatter() > 0.0F) chips(at, normal, 0.25F, new float[]{1.0F}, Math.round(spec.shatter() * s));
        if (spec.afterburn() > 0.0F) embers(at, Math.round(spec.afterburn() * s), 0.5F * l * s);
    }

    /** 14 puffs leaving the centre evenly in the plane across axis. */
    private static void ring(String family, Vec3 at, Vec3 axis, double speed, float size, int delay) {
        Vec3 a = across(axis), b = axis.m_82537_(a);
        for (int i = 0; i < 14; i++) {
            double t = i * Math.PI * 2.0 / 14.0;
            Vec3 out = a.m_82490_(Math.cos(t)).m_82549_(b.m_82490_(Math.sin(t)));
            spawn(family, at, out.m_82490_(speed), size, 8, Course.CLOUD, Fade.EARLY, delay);
        }
    }

    /** Where a body leaves: a forward cone of spew, one ray and a brief glow. */
    public static void launchFlash(FlightSpec spec, Vec3 at, Vec3 dir) {
        Vec3 d = unit(dir);
        for (int i = 0; i < 6; i++)
            spawn(family(spec, "spew"), at, d.m_82490_(0.2).m_82549_(jitter(0.05)), 0.35F * vary(), 6, Course.NONE,
                    Fade.LATE, 0);
        spawn(family(spec, "ray"), at, d.m_82490_(0.5), 0.3F, 4, Course.NONE, Fade.LATE, 0);
        spawn(family(spec, "afterglow"), at, Vec3.f_82478_, 0.6F, 5, Course.NONE, Fade.EARLY, 0);
    }

    /** Variants 7 and 8 are Flaming Strike thrown and come to rest; any other is a spew puff along dir. */
    public static void handBurst(FlightSpec spec, Vec3 at, Vec3 dir, int variant) {
        if (variant == 7 || variant == 8) {
            FlamingStrikeFlight.draw(spec, at, unit(dir), variant == 8);
            return;
        }
        for (int i = 0; i < Math.round(spec.burst() * 0.5F); i++)
            spawn(family(spec, "spew"), at, unit(dir).m_82490_(0.12).m_82549_(jitter(0.06)), 0.3F * vary(), 7,
                    Course.NONE, Fade.LATE, 0);
    }

    /** A column of flame: four tongues a block, each pair a tick after the pair below. */
    public static void pillar(Vec3 at, float height) {
        for (int i = 0; i < Math.round(height * 4.0F); i++)
            spawn("fire_flame", at.m_82549_(jitter(0.15)).m_82520_(0.0, i * 0.25, 0.0), UP.m_82490_(0.04),
                    wakeWidth(0.45F, RANDOM), 12, Course.FLAMING_STRIKE, Fade.LATE, i / 2);
    }

    /** Embers rising out of a disc of the given spread. */
    public static void embers(Vec3 at, int count, float spread) {
        for (int i = 0; i < count; i++)
            spawn("fire_ember", at.m_82549_(jitter(spread).m_82542_(1.0, 0.2, 1.0)),
                    jitter(0.03).m_82520_(0.0, 0.05, 0.0), 0.1F, 14 + RANDOM.m_188503_(10), Course.SMOKE, Fade.LATE, 0);
    }

    /** Chips thrown along dir at speed: count per rank, sized by the rank, each rank a tick after the last. */
    public static void chips(Vec3 at, Vec3 dir, float speed, float[] ranks, int count) {
        for (int rank = 0; rank < ranks.length; rank++)
            for (int i = 0; i < count; i++)
                spawn("frost_flake", at, unit(unit(dir).m_82549_(jitter(0.8))).m_82490_(speed * vary()),
                        0.15F * ranks[rank], 16, Course.THROWN, Fade.LATE, rank);
    }

    /** A body fading where it stopped: clouds drifting on along dir, and a ghost that lingers. */
    public static void dissolve(FlightSpec spec, Vec3 at, Vec3 dir) {
        for (int i = 0; i < 6; i++)
            spawn(family(spec, "cloud"), at.m_82549_(jitter(0.2)), unit(dir).m_82490_(0.05), 0.45F * vary(), 12,
                    Course.CLOUD, Fade.EARLY, 0);
        MarbleDraw.ghost(spec, at, 8);
    }

    /** A running visual; it returns false once it is over. */
    @FunctionalInterface
    public interface Script {
        boolean tick();
    }

    /**
     * A travelling body between the server's re-aims: a spear's head, streak and wake, or a
     * crescent ribbon when the spec has ribbon points. It waits delay ticks, then flies life ticks,
     * its velocity scaled by drag and pulled down by gravity each tick, its crescent turning spin
     * degrees a tick.
     */
    public static final class Jet implements Script {
        private final FlightSpec spec;
        private final int life, delay, spin;
        private final float gravity, drag;
        private Vec3 at, velocity;
        private int age;

        public Jet(FlightSpec spec, Vec3 at, Vec3 dir, int life, float speed, float gravity, int delay, float drag,
                   int spin) {
            this.spec = spec; this.at = at; this.velocity = unit(dir).m_82490_(speed); this.life = life;
            this.gravity = gravity; this.delay = delay; this.drag = drag; this.spin = spin;
        }

        /** Re-seats the body at at, moving by dir each tick from here. */
        public void aim(Vec3 at, Vec3 dir) {
            this.at = at; this.velocity = dir;
        }

        @Override
        public boolean tick() {
            if (age++ >= delay + life) return false;
            if (age <= delay) return true;
            Vec3 next = at.m_82549_(velocity), heading = unit(velocity);
            for (int i = 0; i < Math.round(spec.trail()); i++)
                spawn(family(spec, "spew"), at.m_165921_(next, RANDOM.m_188500_()), jitter(0.02), 0.3F * vary(), 6,
                        Course.CLOUD, Fade.LATE, 0);
            if (spec.ribbon() > 0) {
                // The crescent's span lies across the heading, turned about it by tilt, roll and
                // spin; its middle leads the tips by a quarter of the span, as CrescentGeometry's.
                double turn = spec.tilt() + spec.roll() + Math.toRadians(spin * age);
                Vec3 side = across(heading);
                side = side.m_82490_(Math.cos(turn)).m_82549_(heading.m_82537_(side).m_82490_(Math.sin(turn)));
                for (int i = 0; i < spec.ribbon(); i++) {
                    double u = spec.ribbon() == 1 ? 0.0 : 2.0 * i / (spec.ribbon() - 1) - 1.0;
                    Vec3 p = next.m_82549_(side.m_82490_(u * spec.bodyL() / 2.0))
                            .m_82549_(heading.m_82490_((1.0 - u * u) * spec.bodyL() / 4.0));
                    spawn(family(spec, "ray"), p, velocity.m_82490_(0.2), Math.max(0.15F, spec.ribbonWidth() * 0.5F), 3,
                            Course.NONE, Fade.LATE, 0);
                }
            } else {
                spawn(family(spec, "cloud"), next, Vec3.f_82478_, 0.35F * Math.max(0.5F, spec.bodyL()), 2, Course.NONE,
                        Fade.EARLY, 0);
                spawn(family(spec, "ray"), next, Vec3.f_82478_, 0.5F * spec.bodyL(), 2, Course.NONE, Fade.LATE,
                        Mode.CROSS, heading, 0, 0);
            }
            at = next;
            velocity = velocity.m_82490_(drag).m_82492_(0.0, gravity, 0.0);
            return true;
        }
    }

    /**
     * A shaft from a point along an offset, width thick, re-aimed by the server every tick. After
     * end() it fades over 4 ticks; a beam that hears nothing for 10 ticks ends by itself.
     */
    public static final class Beam implements Script {
        private final FlightSpec spec;
        private final float width;
        private Vec3 from, span;
        /** Ticks since end(), -1 while live. */
        public int ended = -1;
        private int idle;

        public Beam(FlightSpec spec, Vec3 from, Vec3 span, float width) {
            this.spec = spec; this.from = from; this.span = span; this.width = width;
        }

        public void aim(Vec3 from, Vec3 span) {
            this.from = from; this.span = span; this.idle = 0;
        }

        public void end() {
            if (ended < 0) ended = 0;
        }

        @Override
        public boolean tick() {
            if (ended < 0 && ++idle > 10) end();
            if (ended >= 0 && ++ended > 4) return false;
            float fade = ended < 0 ? 1.0F : 1.0F - ended / 5.0F;
            double length = span.m_82553_();
            // Two motes a block along the shaft, fewer as it fades.
            for (int i = 0; i < Math.ceil(length * 2.0 * fade); i++)
                spawn(family(spec, "ray"), from.m_82549_(span.m_82490_(RANDOM.m_188500_())), jitter(0.02),
                        width * fade * vary(), 3, Course.NONE, Fade.LATE, 0);
            spawn(family(spec, "cloud"), from, Vec3.f_82478_, width * 1.5F * fade, 3, Course.CLOUD, Fade.EARLY, 0);
            spawn(family(spec, "afterglow"), from.m_82549_(span), Vec3.f_82478_, width * 2.0F * fade, 3, Course.NONE,
                    Fade.EARLY, 0);
            return true;
        }
    }

    /**
     * A whirl on the ground for life ticks: count motes a tick on a ring of radius, climbing to
     * height and spinning spin radians a tick. It drifts along dir by drift a tick; collapse shrinks
     * the ring to nothing over the life.
     */
    public static final class Vortex implements Script {
        private final FlightSpec spec;
        private final Vec3 at, dir;
        private final int life, count;
        private final float height, radius, drift, spin;
        private final boolean collapse;
        private int age;

        public Vortex(FlightSpec spec, Vec3 at, Vec3 dir, int life, float height, float radius, float drift, int count,
                      float spin, boolean collapse) {
            this.spec = spec; this.at = at; this.dir = unit(dir); this.life = life; this.height = height;
            this.radius = radius; this.drift = drift; this.count = count; this.spin = spin; this.collapse = collapse;
        }

        @Override
        public boolean tick() {
            if (age >= life) return false;
            double r = radius * (collapse ? 1.0 - (double) age / life : 1.0);
            Vec3 centre = at.m_82549_(dir.m_82490_(drift * age));
            for (int i = 0; i < count; i++) {
                double t = age * spin + i * Math.PI * 2.0 / count;
                Vec3 p = centre.m_82520_(Math.cos(t) * r, height * (i + RANDOM.m_188500_()) / count, Math.sin(t) * r);
                // Tangential velocity: the mote keeps turning with the ring for its short life.
                spawn(family(spec, i % 3 == 0 ? "ray" : "cloud"), p,
                        new Vec3(-Math.sin(t) * spin * r, 0.02, Math.cos(t) * spin * r), 0.3F * vary(), 6, Course.NONE,
                        Fade.EARLY, 0);
            }
            age++;
            return true;
        }
    }

    /** A wave front rolling along dir at speed blocks a tick, width blocks across, for life ticks. */
    public static final class Tide implements Script {
        private final FlightSpec spec;
        private final Vec3 at, dir;
        private final int life;
        private final float width, speed;
        private int age;

        public Tide(FlightSpec spec, Vec3 at, Vec3 dir, int life, float width, float speed) {
            this.spec = spec; this.at = at; this.dir = unit(new Vec3(dir.f_82479_, 0.0, dir.f_82481_));
            this.life = life; this.width = width; this.speed = speed;
        }

        @Override
        public boolean tick() {
            if (age >= life) return false;
            Vec3 front = at.m_82549_(dir.m_82490_(speed * age)), side = dir.m_82537_(UP);
            // Three puffs a block of front, at least two.
            int n = Math.max(2, Math.round(width * 3.0F));
            for (int i = 0; i < n; i++)
                spawn(family(spec, "spew"), front.m_82549_(side.m_82490_((i / (n - 1.0) - 0.5) * width)),
                        dir.m_82490_(speed * 0.5).m_82520_(0.0, 0.06, 0.0), 0.5F * vary(), 6, Course.CLOUD, Fade.LATE, 0);
            age++;
            return true;
        }
    }

    /**
     * A cut whose edge, length long and width thick, sweeps through sweep degrees across dir over
     * ticks ticks. With follow set it rides the entity followId: the offset from it and the turn of
     * its yaw since the first tick carry the cut along.
     */
    public static final class Slash implements Script {
        private final FlightSpec spec;
        private final Vec3 at, dir;
        private final float length, width, sweep;
        private final int ticks, followId;
        private final boolean follow;
        private Vec3 offset;
        private float yaw;
        private int age;

        public Slash(FlightSpec spec, Vec3 at, Vec3 dir, float length, float width, int ticks, int followId,
                     float sweep, boolean follow) {
            this.spec = spec; this.at = at; this.dir = unit(dir); this.length = length; this.width = width;
            this.ticks = ticks; this.followId = followId; this.sweep = sweep; this.follow = follow;
        }

        @Override
        public boolean tick() {
            if (age >= ticks) return false;
            Vec3 origin = at, d = dir;
            if (follow) {
                Entity actor = Minecraft.m_91087_().f_91073_.m_6815_(followId);
                if (actor == null) return false;
                // The trail voice plays while the look follows its actor, and fades once it stops.
                if (actor instanceof LivingEntity living)
                    PersistentTrailAudio.touch(living, spec.school().name().toLowerCase(Locale.ROOT));
                if (offset == null) {
                    offset = at.m_82546_(actor.m_20182_());
                    yaw = actor.m_146908_();
                }
                // yRot by -Δyaw turns a vector the way the actor turned.
                float turn = (float) -Math.toRadians(actor.m_146908_() - yaw);
                origin = actor.m_20182_().m_82549_(offset.m_82524_(turn));
                d = dir.m_82524_(turn);
            }
            Vec3 side = unit(d.m_82537_(UP));
            // Four edge positions a tick: tick t covers the sweep from t/ticks to (t+1)/ticks.
            for (int i = 0; i < 4; i++) {
                double a = Math.toRadians(sweep) * ((age + i / 4.0) / ticks - 0.5);
                Vec3 edge = d.m_82490_(Math.cos(a)).m_82549_(side.m_82490_(Math.sin(a)));
                for (int j = 1; j <= 3; j++)
                    spawn(family(spec, "ray"), origin.m_82549_(edge.m_82490_(length * j / 3.0)), edge.m_82490_(0.02),
                            width * vary(), 4, Course.NONE, Fade.LATE, 0);
            }
            age++;
            return true;
        }
    }

    /**
     * A standing field for life ticks: count motes a tick scattered through a cylinder of radius and
     * height, rising at rise and turning at spin radians a tick; ground lays a flat glow under it.
     */
    public static final class Field implements Script {
        private final FlightSpec spec;
        private final Vec3 at;
        private final int life, count;
        private final float radius, height, rise, spin;
        private final boolean ground;
        private int age;

        public Field(FlightSpec spec, Vec3 at, int life, int count, float radius, float height, float rise, float spin,
                     boolean ground) {
            this.spec = spec; this.at = at; this.life = life; this.count = count; this.radius = radius;
            this.height = height; this.rise = rise; this.spin = spin; this.ground = ground;
        }

        @Override
        public boolean tick() {
            if (age >= life) return false;
            if (ground && age == 0)
                spawn(family(spec, "afterglow"), at.m_82520_(0.0, 0.02, 0.0), Vec3.f_82478_, radius * 2.0F, life,
                        Course.NONE, Fade.LATE, Mode.FLAT, UP, 4, 0);
            for (int i = 0; i < count; i++) {
                double t = RANDOM.m_188500_() * Math.PI * 2.0, r = radius * Math.sqrt(RANDOM.m_188500_());
                spawn(family(spec, "cloud"), at.m_82520_(Math.cos(t) * r, height * RANDOM.m_188500_(), Math.sin(t) * r),
                        new Vec3(-Math.sin(t) * spin * r, rise, Math.cos(t) * spin * r), 0.3F * vary(), 10,
                        Course.NONE, Fade.EARLY, 0);
            }
            age++;
            return true;
        }
    }

    /**
     * A column bursting from the ground: it climbs to 1.5·scale blocks over rise ticks, holds, then
     * sinks over fade ticks, leaning the way dir points. 2, 14, 4 is a 20-tick surge.
     */
    public static final class Surge implements Script {
        private final FlightSpec spec;
        private final Vec3 at, lean;
        private final int rise, hold, fade;
        private final float scale;
        private int age;

        public Surge(FlightSpec spec, Vec3 at, int rise, int hold, int fade, float scale, Vec3 dir) {
            this.spec = spec; this.at = at; this.rise = rise; this.hold = hold; this.fade = fade; this.scale = scale;
            this.lean = unit(new Vec3(dir.f_82479_, 0.0, dir.f_82481_)).m_82490_(0.1);
        }

        @Override
        public boolean tick() {
            if (age >= rise + hold + fade) return false;
            float h = age < rise ? (age + 1.0F) / rise : age < rise + hold ? 1.0F : 1.0F - (age - rise - hold) / (float) fade;
            if (age == 0)
                spawn(family(spec, "afterglow"), at.m_82520_(0.0, 0.02, 0.0), Vec3.f_82478_, 0.8F * scale,
                        rise + hold + fade, Course.NONE, Fade.LATE, Mode.FLAT, UP, rise, 0);
            for (int i = 0; i < 3; i++) {
                double y = 1.5 * scale * h * RANDOM.m_188500_();
                spawn(family(spec, "spew"), at.m_82549_(jitter(0.15 * scale).m_82542_(1.0, 0.0, 1.0)).m_82549_(lean.m_82490_(y))
                        .m_82520_(0.0, y, 0.0), UP.m_82490_(0.05), 0.45F * scale * vary(), 5, Course.NONE, Fade.LATE, 0);
            }
            age++;
            return true;
        }
    }

    static Vec3 unit(Vec3 v) {
        return v.m_82556_() < 1.0E-8 ? UP : v.m_82541_();
    }

    /** A unit vector square to axis. */
    static Vec3 across(Vec3 axis) {
        return unit(axis.m_82537_(Math.abs(axis.f_82480_) > 0.95 ? new Vec3(1.0, 0.0, 0.0) : UP));
    }

    static Vec3 jitter(double reach) {
        return new Vec3((RANDOM.m_188500_() - 0.5) * 2.0 * reach, (RANDOM.m_188500_() - 0.5) * 2.0 * reach,
                (RANDOM.m_188500_() - 0.5) * 2.0 * reach);
    }

    /** A random unit vector on the side of the normal: a Gaussian draw is uniform over directions. */
    private static Vec3 hemisphere(Vec3 normal) {
        Vec3 v = unit(new Vec3(RANDOM.m_188583_(), RANDOM.m_188583_(), RANDOM.m_188583_()));
        return v.m_82526_(normal) < 0.0 ? v.m_82548_() : v;
    }
}

package com.bk.arts.vfx.entity;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.Spectacle;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A tethered beam weapon art. Spawned first as a charge (particles coalescing at the muzzle), then
 * once the charge window elapses it becomes a live shaft that applies damage on a fixed interval.
 *
 * <p>The firing point is resolved against the owner's live position every tick, and while charging
 * the heading is re-sampled from {@link WeaponDirection}. Damage routes through
 * {@code VfxPoise.effectHit} under the caster's captured poise context.</p>
 */
public class BeamEntity extends Entity {
    private static final EntityDataAccessor<Byte> STYLE =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> PALETTE =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SWEEP =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> REACH =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> CHARGE =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> TRAVEL =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MUZZLE_FORWARD =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> MUZZLE_DROP =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135029_);
    private static final double SHAFT_DENSITY = 2.4;
    private static final int SHAFT_MAX = 90;

    private int age;
    /** The weapon direction frame that {@link #onTick} actions run under. */
    private WeaponDirection.Frame releaseFrame;
    /**
     * Difference between the requested pitch and the weapon frame's pitch when the heading was set,
     * re-applied whenever the heading is re-sampled during the charge.
     */
    private float weaponPitchOffset;

    /** The release token the charge window waits on. */
    private AnimationRelease.Token pendingRelease;
    /** The release clock's beat tick at capture, subtracted from the token's elapsed ticks. */
    private int pendingOffset;

    /**
     * Set once on the server when this entity's charge window is spent. The server stamps the firing
     * moment into {@link #RELEASED}, which every client keys the charge-to-shaft transition off.
     */
    private boolean serverReleased;

    private static final EntityDataAccessor<Boolean> RELEASED =
            SynchedEntityData.m_135353_(BeamEntity.class, EntityDataSerializers.f_135035_);

    private LivingEntity caster;
    private float damage;
    private int hitEvery = 4;

    /** The per-active-tick behaviour for this particular beam, given the beam head. */
    private Consumer<Vec3> onTick;

    public BeamEntity(EntityType<? extends BeamEntity> type, Level level) {
        super(type, level);
        // The beam is not moved or stopped by blocks; its position only matters as the fallback
        // firing point.
        this.f_19794_ = true;
    }

    /** Factory -- one place that picks the entity up off the registry and seats it at the cast point. */
    public static BeamEntity of(Level level, Vec3 at, BeamStyle style, SurgePalette palette) {
        BeamEntity beam = new BeamEntity(WAEntities.BEAM.get(), level);
        beam.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // Stored as a byte ordinal, so each enum must keep its order and stay within byte range
        // for byId and byOrdinal to map back.
        beam.f_19804_.m_135381_(STYLE, (byte) style.ordinal());
        beam.f_19804_.m_135381_(PALETTE, (byte) palette.ordinal());
        return beam;
    }

    /** Initial heading. While charging, the heading is re-sampled from {@link WeaponDirection} when a living caster owns the beam. */
    public BeamEntity heading(float yawDegrees, float pitchDegrees) {
        this.f_19804_.m_135381_(YAW, yawDegrees);
        this.f_19804_.m_135381_(PITCH, pitchDegrees);
        WeaponDirection.Frame now = WeaponDirection.current();
        // Example: a requested pitch of 10 with a frame pitch of -5 stores 15, so a later frame
        // pitch of 0 gives a beam pitch of 15. With no current frame the offset is 0 and the
        // re-sampled pitch follows the weapon exactly.
        this.weaponPitchOffset = now == null ? 0f : pitchDegrees - now.pitch();
        return this;
    }

    /** Degrees of yaw the beam turns per tick once live. */
    public BeamEntity sweep(float degreesPerTick) {
        this.f_19804_.m_135381_(SWEEP, degreesPerTick);
        return this;
    }

    public BeamEntity width(float blocks) {
        this.f_19804_.m_135381_(WIDTH, blocks);
        return this;
    }

    public BeamEntity reach(float blocks) {
        this.f_19804_.m_135381_(REACH, blocks);
        return this;
    }

    /**
     * Grows the shaft at this many blocks per tick once live, capped by the terrain clip. Zero draws
     * it at full length at once.
     */
    public BeamEntity travel(float blocksPerTick) {
        this.f_19804_.m_135381_(TRAVEL, blocksPerTick);
        return this;
    }

    /** Ticks the coalescing sphere is drawn for before the shaft exists. Zero spawns the shaft directly. */
    public BeamEntity charge(int ticks) {
        this.f_19804_.m_135381_(CHARGE, Math.max(0, ticks));
        return this;
    }

    /** Total lifetime. Charge plus live fire. */
    public BeamEntity lifetime(int ticks) {
        this.f_19804_.m_135381_(LIFETIME, Math.max(1, ticks));
        return this;
    }

    /** Tether the firing point and heading to a caster (resolved by id so it works client-side too). */
    public BeamEntity owner(Entity owner) {
        // -1 means untethered: ownerGone never fires and muzzle() falls back to this entity's
        // position.
        this.f_19804_.m_135381_(OWNER, owner == null ? -1 : owner.m_19879_());
        return this;
    }

    /**
     * Pin where the shaft leaves the caster: how far forward along the heading and how far below the
     * owner's chest point. Resolved against the owner's live position every tick.
     */
    public BeamEntity muzzleOffset(float forward, float drop) {
        this.f_19804_.m_135381_(MUZZLE_FORWARD, forward);
        this.f_19804_.m_135381_(MUZZLE_DROP, drop);
        return this;
    }

    /** See {@link #muzzleOffset} -- derived from a world point. */
    public BeamEntity muzzleAt(Entity owner, Vec3 point) {
        if (owner == null || point == null) {
            return this;
        }
        // The 0.82 chest factor must match the one in muzzle(), or the derived offset will not
        // land back on the point.
        Vec3 chest = owner.m_20182_().m_82520_(0.0, owner.m_20192_() * 0.82, 0.0);
        double rad = Math.toRadians(this.f_19804_.m_135370_(YAW));
        Vec3 delta = point.m_82546_(chest);
        // Projects the offset onto the horizontal heading (-sin yaw, cos yaw). Sideways offset is
        // dropped. At yaw 0, a point 3 blocks toward +Z and 1 block toward +X gives forward 3.
        // This reads YAW, so heading() must come first.
        double forward = delta.f_82479_ * -Math.sin(rad) + delta.f_82481_ * Math.cos(rad);
        return muzzleOffset((float) forward, (float) -delta.f_82480_);
    }

    /** Damage dealt by each hit sweep, and how many ticks pass between hit sweeps. */
    public BeamEntity hits(LivingEntity caster, float damage, int every) {
        this.caster = caster;
        // The caster's poise context, captured once here and replayed on every hit.
        this.getPersistentData().m_128359_("poise_reaction", StaggerContext.capture(caster));
        this.damage = damage;
        // Clamped because hitEvery is the divisor in fireTick's modulus; zero would throw.
        this.hitEvery = Math.max(1, every);
        return this;
    }

    /**
     * Extra behaviour that runs on every active server tick, given the beam head. It runs under this
     * beam's weapon frame and captured poise context.
     */
    public BeamEntity onTick(Consumer<Vec3> action) {
        // releaseFrame is read when the action runs, not when it is registered, so the frame set
        // in spawn and refreshed while charging is the one used.
        this.onTick = action == null ? null : point -> WeaponDirection.with(this.releaseFrame,
                () -> StaggerContext.with(this.getPersistentData().m_128461_("poise_reaction"), () -> {
                    action.accept(point);
                    return null;
                }));
        return this;
    }

    public BeamEntity spawn() {
        // spawn reads charge and caster, so charge() and hits() must be called before it. Without
        // a caster, no release token is captured and the charge just counts ticks.
        this.releaseFrame = WeaponDirection.current();
        if (!this.m_9236_().f_46443_ && this.getCharge() == 0) {
            // Nothing to charge: the shaft is live before the beam is even added to the level.
            this.serverReleased = true;
            this.f_19804_.m_135381_(RELEASED, true);
        }
        // With a charge and a caster, wait on the release clock, or on the caster's animation
        // release when there is no clock.
        if (!this.m_9236_().f_46443_ && this.getCharge() > 0 && this.caster != null) {
            Spectacle.ReleaseClock clock = Spectacle.releaseClock();
            // The beat tick is stored so elapsed ticks start counting from the capture beat. A
            // captured animation release uses an offset of 0.
            this.pendingRelease = clock == null ? AnimationRelease.capture(this.caster) : clock.token();
            this.pendingOffset = clock == null ? 0 : clock.beatTick();
        }
        this.m_9236_().m_7967_(this);
        return this;
    }

    public BeamStyle getStyle() {
        return BeamStyle.byId(this.f_19804_.m_135370_(STYLE));
    }

    public SurgePalette palette() {
        return SurgePalette.byOrdinal(this.f_19804_.m_135370_(PALETTE));
    }

    public float getWidth() {
        return this.f_19804_.m_135370_(WIDTH);
    }

    public float getReach() {
        return this.f_19804_.m_135370_(REACH);
    }

    public int getCharge() {
        return this.f_19804_.m_135370_(CHARGE);
    }

    public int getLifetime() {
        return Math.max(1, this.f_19804_.m_135370_(LIFETIME));
    }

    /**
     * 0 -> 1 across the live window. The shaft reads it to swell its width as it opens.
     */
    public float fireProgress() {
        // Example: charge 10, lifetime 30 and age 20 give 10/20 = 0.5. The value is negative
        // during the charge and is only read while firing. Max(1, ...) covers lifetime equal to
        // charge.
        return (float) (this.age - this.getCharge()) / Math.max(1, this.getLifetime() - this.getCharge());
    }

    /**
     * Whether this beam has left the charge window. Read from the server's release stamp rather than
     * from age vs charge, so a client that joins partway through the wind-up still agrees.
     */
    public boolean isFiring() {
        return this.f_19804_.m_135370_(RELEASED);
    }

    private boolean ownerGone() {
        int id = this.f_19804_.m_135370_(OWNER);
        if (id < 0) {
            return false;
        }
        Entity owner = this.m_9236_().m_6815_(id);
        // An owner id that no longer resolves in this level counts as gone, just like a dead
        // owner.
        return owner == null || !owner.m_6084_();
    }

    /**
     * The firing point: the owner's live chest point shifted by the muzzle offset, or this entity's
     * own position when there is no living owner. Feeds both the drawn shaft and the hit sweep.
     */
    public Vec3 muzzle() {
        int id = this.f_19804_.m_135370_(OWNER);
        if (id >= 0) {
            Entity owner = this.m_9236_().m_6815_(id);
            if (owner != null && owner.m_6084_()) {
                Vec3 at = owner.m_20182_();
                double rad = Math.toRadians(this.f_19804_.m_135370_(YAW));
                double forward = this.f_19804_.m_135370_(MUZZLE_FORWARD);
                return new Vec3(
                        at.f_82479_ - Math.sin(rad) * forward,
                        at.f_82480_ + owner.m_20192_() * 0.82 - this.f_19804_.m_135370_(MUZZLE_DROP),
                        at.f_82481_ + Math.cos(rad) * forward);
            }
        }
        return this.m_20182_();
    }

    /** Unit vector the beam currently points along, including the live sweep. */
    public Vec3 direction() {
        // Sweep only accumulates after the charge. Sweep 2, charge 10 and age 15 add 10 degrees;
        // the stored YAW itself never changes.
        float swept = this.f_19804_.m_135370_(SWEEP) * Math.max(0, this.age - this.getCharge());
        float yaw = (this.f_19804_.m_135370_(YAW) + swept) * ((float) Math.PI / 180F);
        float pitch = this.f_19804_.m_135370_(PITCH) * ((float) Math.PI / 180F);
        float cos = Mth.m_14089_(pitch);
        // Yaw 0 with pitch 0 points along +Z, and positive pitch points downward.
        return new Vec3(-Mth.m_14031_(yaw) * cos, -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * cos);
    }

    /** Block-terrain clip, so the beam stops on a wall instead of drawing straight through it. */
    public double length() {
        Vec3 from = this.muzzle();
        Vec3 to = from.m_82549_(this.direction().m_82490_(this.getReach()));
        BlockHitResult clip = this.m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double blocked = clip.m_6662_() == HitResult.Type.MISS
                ? this.getReach() : clip.m_82450_().m_82554_(from);
        // Worked example: travel 4 and charge 10 give 4 blocks at age 10 and 12 blocks at age 12.
        // The +1 keeps the first live tick from drawing a zero-length shaft.
        float travel = this.f_19804_.m_135370_(TRAVEL);
        if (travel <= 0f) {
            return blocked;
        }
        // Grows from the muzzle with the same clock the hit sweep runs on, so what is burning is what
        // is drawn -- and it can never outrun the wall it started against.
        return Math.min(blocked, travel * Math.max(0, this.age - this.getCharge() + 1));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server discards for a lost owner; clients drop the beam when the server removes
        // it.
        if (!this.m_9236_().f_46443_ && this.ownerGone()) {
            this.m_146870_();
            return;
        }

        // The release decision is made once, on the server; clients key the transition off the
        // RELEASED stamp.
        if (!this.m_9236_().f_46443_ && !this.serverReleased && this.pendingRelease != null) {
            // Cancelled while still charging: the beam goes out without firing.
            if (this.pendingRelease.cancelled()) {
                this.m_146870_();
                return;
            }
            // Charge age follows the release token, less the beat offset, clamped to 0..charge.
            this.age = Math.min(this.getCharge(), Math.max(0, this.pendingRelease.elapsedTicks() - this.pendingOffset));
        }

        // Client: hold the age inside the charge window until the server's release arrives, and
        // jump past it once it has.
        if (this.m_9236_().f_46443_) {
            if (!this.isFiring()) {
                // Example with charge 10: the age is held at 9 or below until RELEASED arrives,
                // then raised to at least 10. With charge 0 it is held at 0.
                this.age = Math.min(this.age, Math.max(0, this.getCharge() - 1));
            } else {
                this.age = Math.max(this.age, this.getCharge());
            }
        }

        // While charging, the heading follows the owner's weapon direction.
        if (!this.m_9236_().f_46443_ && !this.serverReleased) {
            int id = this.f_19804_.m_135370_(OWNER);
            if (id >= 0) {
                Entity owner = this.m_9236_().m_6815_(id);
                if (owner instanceof LivingEntity living) {
                    try {
                        // The frame and heading keep being refreshed until release, so onTick
                        // actions run under the frame from the last charging tick. The stored
                        // pitch offset is added back onto the sampled pitch.
                        WeaponDirection.Frame frame = WeaponDirection.sample(living);
                        this.releaseFrame = frame;
                        this.f_19804_.m_135381_(YAW, frame.yaw());
                        this.f_19804_.m_135381_(PITCH, frame.pitch() + this.weaponPitchOffset);
                    } catch (WeaponDirection.Unavailable unavailable) {
                        // No weapon direction available: the beam goes out.
                        this.m_146870_();
                        return;
                    }
                }
            }
        }

        // Release happens once age reaches charge. With a token, age is clamped to charge, so this
        // means elapsed ticks less the beat offset have reached charge. Without a token, age
        // simply counts up from 0.
        if (!this.m_9236_().f_46443_ && !this.serverReleased && this.age >= this.getCharge()) {
            this.serverReleased = true;
            this.pendingRelease = null;
            this.f_19804_.m_135381_(RELEASED, true);
        }

        if (this.m_9236_().f_46443_) {
            if (!ArtConfig.disableParticles()) {
                if (this.isFiring()) {
                    this.drawShaft();
                } else {
                    this.drawCharge();
                }
            }
        } else if (this.isFiring()) {
            this.fireTick();
        }

        // While a release token is pending, the server rewrites age from the token every tick, so
        // this increment only accumulates after release or when there is no token. Lifetime counts
        // charge too: charge 10 and lifetime 30 fire on ages 10 through 30, then the beam is
        // discarded.
        if (++this.age > this.getLifetime()) {
            this.m_146870_();
        }
    }

    /** The sphere gathering at the muzzle for the whole charge window. */
    private void drawCharge() {
        Vec3 at = this.muzzle();
        // c runs 0 to 1 across the charge. At width 0.6 the shell radius shrinks from 4.2 to 1.8
        // blocks, and each bead moves a quarter of the way inward per unit of velocity.
        float c = this.getCharge() <= 0 ? 1f : (float) this.age / this.getCharge();
        double shell = this.getWidth() * (7.0 - 4.0 * c);
        SimpleParticleType bead = this.palette().particle();
        for (int i = 0; i < 14; i++) {
            double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double y = this.f_19796_.m_188500_() * 2.0 - 1.0;
            // A uniform y with a uniform angle spreads points evenly over the sphere's surface.
            double ring = Math.sqrt(1.0 - y * y);
            Vec3 dir = new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring);
            Vec3 p = at.m_82549_(dir.m_82490_(shell));
            Vec3 inward = at.m_82546_(p).m_82490_(0.25);
            this.m_9236_().m_7106_(bead, p.f_82479_, p.f_82480_, p.f_82481_,
                    inward.f_82479_, inward.f_82480_, inward.f_82481_);
        }
        // And the core it gathers around, growing with the charge.
        this.cluster(at, this.getWidth() * (0.6 + 2.2 * c), 10);
    }

    /**
     * The live shaft, client only: a particle cluster at the muzzle and a wider one at the head.
     */
    private void drawShaft() {
        Vec3 from = this.muzzle();
        Vec3 dir = this.direction();
        double len = this.length();
        // At p = 0 the shaft opens at 45% width and reaches full width once p reaches 1/7.
        float p = this.fireProgress();
        // Width swells over the first part of the live window.
        double width = this.getWidth() * (0.45 + 0.55 * Math.min(1.0, p * 7.0));
        boolean heavy = this.getStyle() == BeamStyle.TORRENT;
        cluster(from, width * (heavy ? 1.4 : 1.0), heavy ? 8 : 4);
        cluster(from.m_82549_(dir.m_82490_(len)), width * (heavy ? 2.2 : 1.5), heavy ? 14 : 8);
    }

    /** A sphere's worth of the palette's own particle, for the charge globe and the shaft ends. */
    private void cluster(Vec3 at, double radius, int count) {
        SimpleParticleType bead = this.palette().particle();
        for (int i = 0; i < count; i++) {
            double theta = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double y = this.f_19796_.m_188500_() * 2.0 - 1.0;
            double ring = Math.sqrt(1.0 - y * y);
            // The cube root spreads points evenly through the volume instead of bunching them at
            // the centre.
            double r = radius * Math.cbrt(this.f_19796_.m_188500_());
            Vec3 p = at.m_82549_(new Vec3(Math.cos(theta) * ring, y, Math.sin(theta) * ring).m_82490_(r));
            this.m_9236_().m_7106_(bead, p.f_82479_, p.f_82480_, p.f_82481_, 0.0, 0.0, 0.0);
        }
    }

    private void fireTick() {
        Vec3 from = this.muzzle();
        Vec3 dir = this.direction();
        double len = this.length();
        Vec3 to = from.m_82549_(dir.m_82490_(len));

        if (this.onTick != null) {
            // Failures in the action are logged and swallowed so the damage sweep below still runs
            // and the entity keeps ticking.
            try {
                this.onTick.accept(to);
            } catch (RuntimeException e) {
                BKWeaponArts.LOGGER.error("beam tick failed", e);
            }
        }

        // Hits land on live ticks 0, hitEvery, 2*hitEvery and so on. With charge 10 and every 4,
        // that is ages 10, 14, 18. onTick above has already run even when there is no caster or
        // damage is zero.
        if (this.caster == null || this.damage <= 0f || (this.age - this.getCharge()) % this.hitEvery != 0) {
            return;
        }
        // At least 0.9 blocks, so thin beams still hit. A width of 1.0 gives 1.3.
        double radius = Math.max(0.9, this.getWidth() * 1.3);
        // Broad-phase box, then a true segment-distance test: an AABB alone would treat the whole
        // diagonal corridor as "in the beam".
        AABB corridor = new AABB(from, to).m_82400_(radius);
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, corridor,
                e -> e != this.caster && e.m_6084_() && !e.m_7307_(this.caster));
        DamageSource source = this.caster.m_269291_().m_269104_(this.caster, this.caster);
        for (LivingEntity target : targets) {
            // Only the centre of the target's bounding box is tested, so a large mob counts only
            // when its centre lies within radius of the segment.
            if (distanceToSegment(target.m_20191_().m_82399_(), from, to) > radius) {
                continue;
            }
            // Clears the post-hit immunity window so a hitEvery shorter than that window still
            // lands each sweep.
            target.f_19802_ = 0;
            // Poise effects follow only hits the target actually accepted.
            if (target.m_6469_(source, this.damage)) {
                VfxPoise.effectHit(target, this.caster, this.damage, this.getPersistentData().m_128461_("poise_reaction"), from);
            }
        }
    }

    /** Distance from a point to the segment a-b. */
    private static double distanceToSegment(Vec3 point, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lengthSqr = ab.m_82556_();
        // A shaft clipped right at the muzzle has length zero and is treated as a point.
        if (lengthSqr < 1.0e-6) {
            return point.m_82554_(a);
        }
        double t = Mth.m_14008_(point.m_82546_(a).m_82526_(ab) / lengthSqr, 0.0, 1.0);
        return point.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    @Override
    protected void m_8097_() {
        // With no setters called, a beam is 0.6 wide, reaches 32 blocks, lasts 20 ticks and has no
        // owner.
        this.f_19804_.m_135372_(STYLE, (byte) 0);
        this.f_19804_.m_135372_(PALETTE, (byte) 0);
        this.f_19804_.m_135372_(YAW, 0f);
        this.f_19804_.m_135372_(PITCH, 0f);
        this.f_19804_.m_135372_(SWEEP, 0f);
        this.f_19804_.m_135372_(WIDTH, 0.6f);
        this.f_19804_.m_135372_(REACH, 32f);
        this.f_19804_.m_135372_(CHARGE, 0);
        this.f_19804_.m_135372_(RELEASED, false);
        this.f_19804_.m_135372_(LIFETIME, 20);
        this.f_19804_.m_135372_(OWNER, -1);
        this.f_19804_.m_135372_(TRAVEL, 0f);
        this.f_19804_.m_135372_(MUZZLE_FORWARD, 0f);
        this.f_19804_.m_135372_(MUZZLE_DROP, 0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // 65536 is 256 squared, so the beam renders out to 256 blocks.
        return distance < 65536.0D;
    }
}

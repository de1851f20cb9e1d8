/*
 * Defines a short-lived, non-colliding entity that carries the settings of one visual effect in
 * synced entity data so the client can draw it. Callers build it in a chain: of() places it and
 * sets the style, setters such as color(), radius() or lifetime() fill synced fields, and spawn()
 * adds it to the level. Each tick it may track a followed entity, runs a shared client-side hook
 * for aftermath styles, counts its age and removes itself after its lifetime. Getters turn age and
 * partial tick into progress, an eased radius and an animation frame window. Save data round-trips
 * every field except the follow link.
 */
package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class VfxEntity extends Entity {

    /**
     * Each accessor is registered against this class in declaration order; values set on the
     * server through them reach the client, and the getters below read them on either side.
     */
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> COLOR_TO = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> FROM = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TO = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EXTENT = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SPIN = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FRAMES = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> INTENSITY = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FOLLOW = SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Looks up the entity whose id was stored by follow(); the link is an id rather than a
     * reference, so it survives syncing and is resolved again on every tick.
     */
    public Entity followedActor() {
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(FOLLOW));
    }

    public VfxEntity follow(Entity actor) {
        this.f_19804_.m_135381_(FOLLOW, actor.m_19879_());
        return this;
    }

    private int age;

    /**
     * Shared by every instance and starts as a no-op, so aftermath styles do nothing on the client
     * until a handler is installed.
     */
    private static Consumer<VfxEntity> clientParticleTick = vfx -> {
    };

    public float[] fitHeights;

    public boolean[] fitValid;

    public static void installClientParticleTick(Consumer<VfxEntity> handler) {
        clientParticleTick = Objects.requireNonNull(handler, "handler");
    }

    public float fitRadius = -1F;

    /**
     * Sets the no-physics flag so the effect ignores collisions while it is moved by follow logic.
     */
    public VfxEntity(EntityType<? extends VfxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Starts a builder chain; the entity exists only in memory until spawn() adds it to the level.
     * The style is stored as its ordinal and mapped back through VfxStyle.byId.
     */
    public static VfxEntity of(Level level, Vec3 at, VfxStyle style) {
        VfxEntity entity = new VfxEntity(WAEntities.VFX.get(), level);
        entity.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        entity.f_19804_.m_135381_(STYLE, style.ordinal());
        return entity;
    }

    /**
     * Uses one colour for both ends, so any from-to colour blend stays constant.
     */
    public VfxEntity color(int rgb) {
        this.f_19804_.m_135381_(COLOR, rgb);
        this.f_19804_.m_135381_(COLOR_TO, rgb);

        return this;
    }

    public VfxEntity color(int from, int to) {
        this.f_19804_.m_135381_(COLOR, from);
        this.f_19804_.m_135381_(COLOR_TO, to);

        return this;
    }

    public VfxEntity radius(float from, float to) {
        this.f_19804_.m_135381_(FROM, from);
        this.f_19804_.m_135381_(TO, to);

        return this;
    }

    public VfxEntity radius(float fixed) {
        return this.radius(fixed, fixed);
    }

    public VfxEntity extent(float extent) {
        this.f_19804_.m_135381_(EXTENT, extent);

        return this;
    }

    public VfxEntity spin(float radiansPerTick) {
        this.f_19804_.m_135381_(SPIN, radiansPerTick);

        return this;
    }

    public VfxEntity yaw(float degrees) {
        this.f_19804_.m_135381_(YAW, degrees);

        return this;
    }

    public VfxEntity roll(float degrees) {
        this.f_19804_.m_135381_(ROLL, degrees);

        return this;
    }

    /**
     * Clamped to at least 1 because getFrameWindow divides by the frame count; getLifetime and
     * getProgress rely on the same clamp for the lifetime.
     */
    public VfxEntity frames(int frames) {
        this.f_19804_.m_135381_(FRAMES, Math.max(1, frames));

        return this;
    }

    public VfxEntity lifetime(int ticks) {
        this.f_19804_.m_135381_(LIFETIME, Math.max(1, ticks));

        return this;
    }

    public VfxEntity intensity(float intensity) {
        this.f_19804_.m_135381_(INTENSITY, intensity);

        return this;
    }

    public VfxEntity spawn() {
        this.m_9236_().m_7967_(this);

        return this;
    }

    public VfxStyle getStyle() {
        return VfxStyle.byId(this.f_19804_.m_135370_(STYLE));
    }

    public int getColor() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public int getColorTo() {
        return this.f_19804_.m_135370_(COLOR_TO);
    }

    public float getFrom() {
        return this.f_19804_.m_135370_(FROM);
    }

    public float getTo() {
        return this.f_19804_.m_135370_(TO);
    }

    public float getExtent() {
        return this.f_19804_.m_135370_(EXTENT);
    }

    public float getSpin() {
        return this.f_19804_.m_135370_(SPIN);
    }

    public float getYaw() {
        return this.f_19804_.m_135370_(YAW);
    }

    public float getRoll() {
        return this.f_19804_.m_135370_(ROLL);
    }

    public int getFrames() {
        return Math.max(1, this.f_19804_.m_135370_(FRAMES));
    }

    /**
     * Splits the 0..1 texture range into equal slices by progress: with 4 frames and progress 0.6,
     * frame is (int) 2.4 = 2 and the window is [0.5, 0.75]; at progress 1.0 the index 4 is clamped
     * to 3, giving [0.75, 1.0]. One frame returns the same shared array every time.
     */
    public float[] getFrameWindow(float partialTick) {
        int frames = this.getFrames();

        if (frames <= 1)
            return FULL_FRAME;

        int frame = Math.min(frames - 1, (int) (this.getProgress(partialTick) * frames));
        float span = 1F / frames;

        return new float[]{frame * span, (frame + 1) * span};
    }

    private static final float[] FULL_FRAME = {0F, 1F};

    public int getLifetime() {
        return Math.max(1, this.f_19804_.m_135370_(LIFETIME));
    }

    public float getIntensity() {
        return this.f_19804_.m_135370_(INTENSITY);
    }

    /**
     * Fraction of the lifetime elapsed, capped at 1: age 10, partial tick 0.5 and lifetime 20 give
     * 0.525.
     */
    public float getProgress(float partialTick) {
        return Math.min(1F, (this.age + partialTick) / this.getLifetime());
    }

    public float getAge(float partialTick) {
        return this.age + partialTick;
    }

    /**
     * Growing radii ease out with 1-(1-t)^3 and shrinking radii ease in with t^3, so both move
     * fast near the larger value. From 0 to 4 at t = 0.5: eased 0.875, radius 3.5; from 4 to 0 at
     * t = 0.5: eased 0.125, radius 3.5.
     */
    public float getRadius(float partialTick) {
        float t = this.getProgress(partialTick);
        float eased = this.getTo() < this.getFrom() ? t * t * t : 1F - (1F - t) * (1F - t) * (1F - t);

        return this.getFrom() + (this.getTo() - this.getFrom()) * eased;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // An id of -1, the default, means no follow; an id whose entity cannot be found leaves the
        // effect where it is.
        if (this.f_19804_.m_135370_(FOLLOW) >= 0) {
            Entity actor = this.m_9236_().m_6815_(this.f_19804_.m_135370_(FOLLOW));

            if (actor != null) {
                // A dead followed entity ends the effect at once, skipping the client hook and the
                // age count.
                if (!actor.m_6084_()) {
                    this.m_146870_();
                    return;
                }

                // Point half a block ahead along the actor's yaw; every style except
                // CRUCIBLE_WINGS sits there one block up, while the wings stay on the actor's
                // position.
                Vec3 front = Vec3.m_82498_(0F, actor.m_146908_()).m_82490_(0.5);
                this.m_146884_(this.getStyle() == VfxStyle.CRUCIBLE_WINGS ?
                    actor.m_20182_() : actor.m_20182_().m_82549_(front).m_82520_(0, 1, 0));

                // Copies the actor's yaw into synced data every tick, so the effect turns with it.
                this.yaw(actor.m_146908_());
            }
        }

        // Runs only on the client and only for styles whose aftermath() flag is set, before the
        // age is advanced.
        if (this.m_9236_().f_46443_ && this.getStyle().aftermath()) {
            clientParticleTick.accept(this);
        }

        // Age is pre-incremented, so with lifetime 20 the entity ticks with ages 1 to 20 and is
        // removed on the tick age would become 21.
        if (++this.age > this.getLifetime())
            this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STYLE, 0);
        // FOLLOW starts at -1 so a fresh effect is not tied to any entity; the defaults give
        // white, a radius growing from 0 to 4, one frame and a 20-tick life.
        this.f_19804_.m_135372_(FOLLOW, -1);
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(COLOR_TO, 0xFFFFFF);
        this.f_19804_.m_135372_(FROM, 0F);
        this.f_19804_.m_135372_(TO, 4F);
        this.f_19804_.m_135372_(EXTENT, 1F);
        this.f_19804_.m_135372_(SPIN, 0F);
        this.f_19804_.m_135372_(YAW, 0F);
        this.f_19804_.m_135372_(ROLL, 0F);
        this.f_19804_.m_135372_(FRAMES, 1);
        this.f_19804_.m_135372_(LIFETIME, 20);
        this.f_19804_.m_135372_(INTENSITY, 1F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.f_19804_.m_135381_(STYLE, tag.m_128451_("Style"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
        this.f_19804_.m_135381_(COLOR_TO, tag.m_128451_("ColorTo"));
        this.f_19804_.m_135381_(FROM, tag.m_128457_("From"));
        this.f_19804_.m_135381_(TO, tag.m_128457_("To"));
        this.f_19804_.m_135381_(EXTENT, tag.m_128457_("Extent"));
        this.f_19804_.m_135381_(SPIN, tag.m_128457_("Spin"));
        this.f_19804_.m_135381_(YAW, tag.m_128457_("Yaw"));
        this.f_19804_.m_135381_(ROLL, tag.m_128457_("Roll"));
        this.f_19804_.m_135381_(FRAMES, Math.max(1, tag.m_128451_("Frames")));
        this.f_19804_.m_135381_(LIFETIME, Math.max(1, tag.m_128451_("Lifetime")));
        this.f_19804_.m_135381_(INTENSITY, tag.m_128457_("Intensity"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("Style", this.f_19804_.m_135370_(STYLE));
        tag.m_128405_("Color", this.getColor());
        tag.m_128405_("ColorTo", this.getColorTo());
        tag.m_128350_("From", this.getFrom());
        tag.m_128350_("To", this.getTo());
        tag.m_128350_("Extent", this.getExtent());
        tag.m_128350_("Spin", this.getSpin());
        tag.m_128350_("Yaw", this.getYaw());
        tag.m_128350_("Roll", this.getRoll());
        // Written through the clamped getters, so the saved values are at least 1.
        tag.m_128405_("Frames", this.getFrames());
        tag.m_128405_("Lifetime", this.getLifetime());
        tag.m_128350_("Intensity", this.getIntensity());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client can construct this modded entity type.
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
        return distance < 16384.0;
    }
}

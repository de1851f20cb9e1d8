// Stand-in for Minecraft's Entity (1.20.1, SRG names; getPersistentData is Forge's).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public boolean f_19794_, f_19812_;
    public int f_19797_, f_19802_;
    /// The position at the start of this tick, for interpolation.
    public double f_19854_, f_19855_, f_19856_;
    private final EntityType<?> type;
    private final Level level;
    /**
     * Stays 0 for every entity until m_20234_ sets it, unlike vanilla, which gives each new entity
     * the next number from a shared counter.
     */
    private int id;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_, deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB box;
    private boolean removed, shiftKeyDown;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.box = boxAt(position);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public abstract Packet<ClientGamePacketListener> m_5654_();

    public void m_8119_() { m_6075_(); }

    /**
     * Only copies the old position and counts the tick, while vanilla's base tick also handles
     * fire, fluids, portals and the like.
     */
    public void m_6075_() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
        f_19797_++;
    }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public SynchedEntityData m_20088_() { return f_19804_; }

    public int m_19879_() { return id; }

    public void m_20234_(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    /**
     * Always the type's registry text, whereas vanilla gives a custom name if one is set, else the
     * type's translated name.
     */
    public Component m_7755_() { return Component.m_237113_(String.valueOf(type)); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void m_146870_() { removed = true; }

    public boolean m_213877_() { return removed; }

    public boolean m_6084_() { return !removed; }

    // ---- position, rotation, motion

    private AABB boxAt(Vec3 p) {
        double w = m_20205_() / 2.0;
        return new AABB(p.f_82479_ - w, p.f_82480_, p.f_82481_ - w, p.f_82479_ + w, p.f_82480_ + m_20206_(), p.f_82481_ + w);
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        box = boxAt(position);
    }

    public void m_146884_(Vec3 p) { m_6034_(p.f_82479_, p.f_82480_, p.f_82481_); }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_146922_(yaw);
        m_146926_(pitch);
    }

    public Vec3 m_20182_() { return position; }

    public double m_20185_() { return position.f_82479_; }

    public double m_20186_() { return position.f_82480_; }

    public double m_20189_() { return position.f_82481_; }

    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_, f_19855_, f_19856_).m_165921_(position, partial);
    }

    public Vec3 m_146892_() { return position.m_82520_(0.0, m_20192_(), 0.0); }

    public float m_20192_() { return m_20206_() * 0.85F; }

    public float m_20205_() { return type.m_20678_(); }

    public float m_20206_() { return type.m_20679_(); }

    public AABB m_20191_() { return box; }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yaw) { this.yRot = yaw; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float pitch) { this.xRot = pitch; }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    /**
     * No riding exists here, so there is never a vehicle. The pose below is always standing,
     * unlike vanilla, which reads it from synched data.
     */
    public Entity m_20202_() { return null; }

    public Pose m_20089_() { return Pose.STANDING; }

    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    // ---- combat and flags the subclasses override

    public DamageSources m_269291_() { return level.m_269111_(); }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /// No teams here, so nobody is an ally.
    public boolean m_7307_(Entity other) { return false; }

    public boolean m_5833_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_5829_() { return false; }

    public boolean m_6094_() { return false; }

    /// Vanilla's default: 64 blocks times the size of the box.
    public boolean m_6783_(double distanceSqr) {
        // Has no NaN guard and no view-scale factor, both of which vanilla applies. For a 0.6 by
        // 1.8 box, the size is 1.0 and the limit is 64 squared, 4096.
        double d = (box.f_82291_ - box.f_82288_ + box.f_82292_ - box.f_82289_ + box.f_82293_ - box.f_82290_) / 3.0 * 64.0;
        return distanceSqr < d * d;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position + "]";
    }
}

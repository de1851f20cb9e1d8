package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * A spike of one block topped by another, pushed out of the ground: it rises over grow ticks,
 * holds, sinks back over retract ticks and is gone. Visual only; the wave that raises it hurts.
 * Everything the renderer needs is synced.
 */
public class SpikeEntity extends Entity {
    private static final EntityDataAccessor<String> BLOCK = define(EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> CAP = define(EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> HEIGHT = define(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> SINK = define(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> YAW = define(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TILT_X = define(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TILT_Z = define(EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> GROW = define(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HOLD = define(EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> RETRACT = define(EntityDataSerializers.f_135028_);

    private int age;

    private static <T> EntityDataAccessor<T> define(EntityDataSerializer<T> serializer) {
        return SynchedEntityData.m_135353_(SpikeEntity.class, serializer);
    }

    public SpikeEntity(EntityType<? extends SpikeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * A spike at x y z, height blocks tall, its base sunk blocks below the point, turned to yaw
     * and leaning tiltX and tiltZ degrees. 3, 14, 4 lives 21 ticks.
     */
    public SpikeEntity(Level level, double x, double y, double z, float height, float sink, float yaw,
                       float tiltX, float tiltZ, int grow, int hold, int retract) {
        this(WAEntities.SPIKE.get(), level);
        this.m_6034_(x, y, z);
        this.f_19804_.m_135381_(HEIGHT, height);
        this.f_19804_.m_135381_(SINK, sink);
        this.f_19804_.m_135381_(YAW, yaw);
        this.f_19804_.m_135381_(TILT_X, tiltX);
        this.f_19804_.m_135381_(TILT_Z, tiltZ);
        this.f_19804_.m_135381_(GROW, Math.max(0, grow));
        this.f_19804_.m_135381_(HOLD, Math.max(0, hold));
        this.f_19804_.m_135381_(RETRACT, Math.max(0, retract));
    }

    /** The body block's id, as "minecraft:packed_ice". */
    public void setBlockId(String id) {
        this.f_19804_.m_135381_(BLOCK, id);
    }

    /** The tip block's id; empty for a spike without a cap. */
    public void setCapBlock(String id) {
        this.f_19804_.m_135381_(CAP, id);
    }

    public String blockId() {
        return this.f_19804_.m_135370_(BLOCK);
    }

    public String capBlock() {
        return this.f_19804_.m_135370_(CAP);
    }

    public float height() {
        return this.f_19804_.m_135370_(HEIGHT);
    }

    public float sink() {
        return this.f_19804_.m_135370_(SINK);
    }

    public float yaw() {
        return this.f_19804_.m_135370_(YAW);
    }

    public float tiltX() {
        return this.f_19804_.m_135370_(TILT_X);
    }

    public float tiltZ() {
        return this.f_19804_.m_135370_(TILT_Z);
    }

    /**
     * How far out it is, 0 to 1: eased out while growing, 1 while holding, eased back in while
     * retracting. Grow 3: 1.5 ticks in it stands at 1 - 0.5² = 0.75.
     */
    public float extension(float partialTick) {
        float t = this.age + partialTick;
        int grow = this.f_19804_.m_135370_(GROW), hold = this.f_19804_.m_135370_(HOLD);
        int retract = this.f_19804_.m_135370_(RETRACT);
        float k = t < grow ? t / grow : t < grow + hold ? 1.0F : retract <= 0 ? 0.0F : 1.0F - (t - grow - hold) / retract;
        k = Math.max(0.0F, Math.min(1.0F, k));
        return t < grow ? 1.0F - (1.0F - k) * (1.0F - k) : k * k;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++this.age > this.f_19804_.m_135370_(GROW) + this.f_19804_.m_135370_(HOLD)
                + this.f_19804_.m_135370_(RETRACT))
            this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(BLOCK, "minecraft:packed_ice");
        this.f_19804_.m_135372_(CAP, "");
        this.f_19804_.m_135372_(HEIGHT, 1.0F);
        this.f_19804_.m_135372_(SINK, 0.0F);
        this.f_19804_.m_135372_(YAW, 0.0F);
        this.f_19804_.m_135372_(TILT_X, 0.0F);
        this.f_19804_.m_135372_(TILT_Z, 0.0F);
        this.f_19804_.m_135372_(GROW, 3);
        this.f_19804_.m_135372_(HOLD, 14);
        this.f_19804_.m_135372_(RETRACT, 4);
    }

    /** A spike lasts about a second and is not kept across saves. */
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
}

package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A projectile body whose look travels to the clients as a JET flight under its entity id: the
 * jet starts on the body's first tick, is re-aimed at the body on every later one, and ends with
 * it. Subclasses move the body and call {@code m_6075_} each tick; the clients' copy draws nothing.
 */
public class SurgeEntity extends Projectile {
    private FlightSpec spec;
    private Vec3 heading = new Vec3(0.0, 0.0, 1.0);
    private float speed;
    private int lifetime = 20;
    private boolean flying;

    public SurgeEntity(EntityType<? extends SurgeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Gives the body a look; without one it flies unseen. */
    public SurgeEntity flight(FlightSpec spec) {
        this.spec = spec;
        return this;
    }

    /** The direction (made unit) and blocks a tick the look sets off with. */
    public SurgeEntity heading(Vec3 direction, float speed) {
        this.heading = direction.m_82541_();
        this.speed = speed;
        return this;
    }

    /** Ticks the look lasts at most; it ends earlier when the body is discarded. */
    public SurgeEntity lifetime(int ticks) {
        this.lifetime = ticks;
        return this;
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (this.spec == null || !(this.m_9236_() instanceof ServerLevel level)) return;
        if (!this.flying) {
            this.flying = true;
            // f = {life, speed, gravity, delay, drag, spin}: a straight, steady flight.
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.JET, this.spec, this.m_20182_(), this.heading,
                    this.m_19879_(), this.lifetime, this.speed, 0.0F, 0, 1.0F, 0));
        } else {
            // The last tick's motion is the velocity to go on with; at rest it keeps the heading.
            Vec3 motion = this.m_20184_();
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.JET_AIM, this.spec, this.m_20182_(),
                    motion.m_82556_() > 1.0E-8 ? motion : this.heading.m_82490_(this.speed), this.m_19879_()));
        }
    }

    @Override
    public void m_146870_() {
        if (this.flying && !this.m_213877_() && this.m_9236_() instanceof ServerLevel level)
            FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.JET_END, this.spec, this.m_20182_(),
                    Vec3.f_82478_, this.m_19879_()));
        super.m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    /** A body lives a few ticks and is not kept across saves. */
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
}

package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * A flight visual sent from the server to the clients near it: a kind, the spec it is drawn in, a
 * point, a direction (or, for two-point kinds, the offset to the second point), a tracking id and
 * the kind's floats. Common code; the client half is {@link FlightClient#play}.
 */
public final class FlightPacket {

    public enum Kind {
        LANDING, LANDING_SMALL, LAUNCH, HAND, PILLAR, EMBERS, JET, JET_END, BEAM, BEAM_END, JET_AIM, VORTEX,
        CHIPS, DISSOLVE, TIDE, SLASH, FIELD, SURGE, SOURCE_ART, IGNITION_SEED, DEATH_WEAPON_TRAIL,
        FIRE_AFTERSLASH, BLIZZARD
    }

    /**
     * Players farther than this from the packet's point don't get it. Twice the 64 blocks clients
     * draw within, so a long beam or wide storm whose far end is near still arrives.
     */
    private static final double RANGE = 128.0;
    /** Spec of the packets whose senders name none; FIRE, since the afterslash only plays in fire. */
    private static final FlightSpec FIRE = FlightSpec.of(School.FIRE, FlightSpec.Tier.MID, 1.0F, 1.0F, 0, 0.0F, 0, 0);
    private static SimpleChannel channel;

    final Kind kind;
    final FlightSpec spec;
    final Vec3 at;
    final Vec3 dir;
    /** Tracks a script across packets: entity ids for jets, negative ids for beams, 0 otherwise. */
    final int id;
    final float[] f;

    public FlightPacket(Kind kind, FlightSpec spec, Vec3 at, Vec3 dir, int id, float... f) {
        this.kind = kind;
        this.spec = spec;
        this.at = at;
        this.dir = dir;
        this.id = id;
        this.f = f;
    }

    /** Opens the channel; the mod calls it while it is constructed, on both sides. */
    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("bks_weapon_arts", "flight"), () -> "1",
                "1"::equals, "1"::equals);
        channel.registerMessage(0, FlightPacket.class, FlightPacket::write, FlightPacket::read, FlightPacket::handle);
    }

    public static void send(ServerLevel level, FlightPacket msg) {
        for (ServerPlayer player : level.m_6907_())
            if (player.m_20182_().m_82557_(msg.at) <= RANGE * RANGE)
                channel.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    /** An empty f matters: LANDING with floats is an explosion. */
    public static void landing(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, boolean small) {
        send(level, new FlightPacket(small ? Kind.LANDING_SMALL : Kind.LANDING, spec, at, dir, 0));
    }

    public static void launch(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.LAUNCH, spec, at, dir, 0));
    }

    public static void dissolve(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.DISSOLVE, spec, at, dir, 0));
    }

    /** Hand burst variant: 7 Flaming Strike thrown, 8 at rest. */
    public static void hand(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int variant) {
        send(level, new FlightPacket(Kind.HAND, spec, at, dir, 0, variant));
    }

    /** A Redmanes lane segment: HAND variant 9 with the lane direction in f[1..3] and the segment's offset as dir. */
    public static void redmanes(ServerLevel level, FlightSpec spec, Vec3 from, Vec3 to, Vec3 lane) {
        send(level, new FlightPacket(Kind.HAND, spec, from, to.m_82546_(from), 0, 9.0F, (float) lane.f_82479_,
                (float) lane.f_82480_, (float) lane.f_82481_));
    }

    /** A ground surge rising, holding and fading over those ticks; frozen lays frost under it for all of them. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int rise, int hold, int fade,
                             float scale, boolean frozen) {
        send(level, new FlightPacket(Kind.SURGE, spec, at, dir, 0, rise, hold, fade, scale, frozen ? 1.0F : 0.0F));
    }

    /** A whirl: f = {ticks, height, radius, drift, motes a tick, spin}; see Flight.Vortex. */
    public static void vortex(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int ticks, float height,
                              float radius, float drift, int count, float spin) {
        send(level, new FlightPacket(Kind.VORTEX, spec, at, dir, 0, ticks, height, radius, drift, count, spin));
    }

    /** Starts or re-aims the beam tracked under id; dir carries to - from. */
    public static void beam(ServerLevel level, int id, FlightSpec spec, Vec3 from, Vec3 to, float width) {
        send(level, new FlightPacket(Kind.BEAM, spec, from, to.m_82546_(from), id, width));
    }

    /** at only routes the packet to the players near the beam. */
    public static void beamEnd(ServerLevel level, int id, Vec3 at) {
        send(level, new FlightPacket(Kind.BEAM_END, FIRE, at, Vec3.f_82478_, id));
    }

    /** LANDING with f = {size level, density}: the client rebuilds the size from its level. */
    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, ExplosionSize size,
                                 float density) {
        send(level, new FlightPacket(Kind.LANDING, spec, at, dir, 0, size.level(), density));
    }

    /**
     * A fire ribbon over the quad a-b-c-d: at = a, dir = b - a, f = {c - a, d - a, delay, active,
     * radius}, drawn in the FIRE spec the client insists on.
     */
    public static void fireAfterSlash(ServerLevel level, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int delay, int active,
                                      float radius) {
        Vec3 ac = c.m_82546_(a), ad = d.m_82546_(a);
        send(level, new FlightPacket(Kind.FIRE_AFTERSLASH, FIRE, a, b.m_82546_(a), 0, (float) ac.f_82479_,
                (float) ac.f_82480_, (float) ac.f_82481_, (float) ad.f_82479_, (float) ad.f_82480_, (float) ad.f_82481_,
                delay, active, radius));
    }

    /** The length of f goes first: the client branches on it. The spec travels whole. */
    private static void write(FlightPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.kind);
        buf.writeInt(msg.id);
        for (Vec3 v : new Vec3[]{msg.at, msg.dir}) {
            buf.writeDouble(v.f_82479_);
            buf.writeDouble(v.f_82480_);
            buf.writeDouble(v.f_82481_);
        }
        buf.m_130130_(msg.f.length);
        for (float v : msg.f) buf.writeFloat(v);
        FlightSpec s = msg.spec;
        buf.m_130068_(s.school());
        buf.m_130068_(s.tier());
        buf.writeBoolean(s.surface());
        for (int v : new int[]{s.ribbon(), s.burst(), s.rays(), s.figure()}) buf.writeInt(v);
        for (float v : new float[]{s.length(), s.bodyL(), s.ribbonWidth(), s.trail(), s.smokeMul(), s.pool(),
                s.pillar(), s.shock(), s.afterburn(), s.shatter(), s.tilt(), s.roll(), s.sideStretch(), s.streak(),
                s.size()})
            buf.writeFloat(v);
    }

    private static FlightPacket read(FriendlyByteBuf buf) {
        Kind kind = buf.m_130066_(Kind.class);
        int id = buf.readInt();
        Vec3 at = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 dir = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float[] f = new float[buf.m_130242_()];
        for (int i = 0; i < f.length; i++) f[i] = buf.readFloat();
        School school = buf.m_130066_(School.class);
        FlightSpec.Tier tier = buf.m_130066_(FlightSpec.Tier.class);
        boolean surface = buf.readBoolean();
        int[] n = new int[4];
        for (int i = 0; i < n.length; i++) n[i] = buf.readInt();
        float[] v = new float[15];
        for (int i = 0; i < v.length; i++) v[i] = buf.readFloat();
        return new FlightPacket(kind, new FlightSpec(school, tier, v[0], v[1], v[2], n[0], v[3], n[1], n[2], v[4],
                v[5], v[6], v[7], v[8], v[9], n[3], v[10], v[11], v[12], v[13], surface, v[14]), at, dir, id, f);
    }

    /** FlightClient is client-only: a dedicated server never runs this and never loads it. */
    private static void handle(FlightPacket msg, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FlightClient.play(msg)));
        context.get().setPacketHandled(true);
    }
}

/*
 * Drives a Console server tick by tick and reads the client it feeds to check the mod's visuals,
 * with one server, level and client shared by all four tests. drain() runs earlier effects out and
 * draws() reports whether any tick showed both particles and vertices, so each check sees only its
 * own output. The tests send every flight packet kind, follow a tracked jet and a beam to their
 * end, check FIRE_TRAIL's fade and depth writes through the Probe consumer, pin
 * LocalParticleVisibility with worked points, and find each aftermath entity and a renderer per
 * mod entity type.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.vfx.client.FireTrailParticle;
import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;
import com.bk.arts.vfx.flight.Flight;
import com.bk.arts.vfx.flight.FlightFx;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightPacket.Kind;
import com.bk.arts.vfx.flight.FlightParticles;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 22-24: flight packets drawn on the client, the mod's particles, aftermath entities and renderers; plus the
 *  LocalParticleVisibility geometry. */
class ClientVisualsTest {
    static Console c;
    static ServerLevel level;
    static Minecraft mc;

    @BeforeAll static void boot() { c = new Console(); level = c.server.m_129783_(); mc = Minecraft.m_91087_(); }
    @AfterAll static void stop() { c.close(); }

    /** Runs the earlier visuals out, so what the next step draws is its own. */
    static void drain() {
        // Up to 400 ticks; the assert then fails loudly instead of letting leftovers count as the
        // next send's drawing.
        for (int i = 0; i < 400 && mc.particleCount() + mc.vertexCount() > 0; i++) c.server.tickServer();
        assertEquals(0, mc.particleCount() + mc.vertexCount());
    }

    static boolean draws(int ticks) {
        boolean drawn = false;
        for (int i = 0; i < ticks; i++) {
            c.server.tickServer();
            // |= keeps a hit once seen while the loop still runs every tick, so draws(n) always
            // advances n ticks.
            drawn |= mc.particleCount() > 0 && mc.vertexCount() > 0;
        }
        return drawn;
    }

    @Test
    void everyFlightKindSentFromTheServerIsDrawnOnTheClient() {
        FlightSpec sp = SkillFx.spec(School.FIRE, FlightSpec.Tier.MID, 1F, 12, 6);
        Vec3 at = new Vec3(0, 0.5, 3), dir = new Vec3(0, 0, 1), to = at.m_82549_(dir.m_82490_(4));
        Map<String, Runnable> sends = new LinkedHashMap<>();
        sends.put("LANDING", () -> FlightPacket.landing(level, sp, at, dir, false));
        sends.put("LANDING explosion", () -> FlightPacket.explosion(level, sp, at, dir, ExplosionSize.fromLevel(2), 1F));
        sends.put("LANDING_SMALL", () -> FlightPacket.landing(level, sp, at, dir, true));
        sends.put("LAUNCH", () -> FlightPacket.launch(level, sp, at, dir));
        sends.put("HAND 7", () -> FlightPacket.hand(level, sp, at, dir, 7));
        sends.put("HAND 8", () -> FlightPacket.hand(level, sp, at, dir, 8));
        sends.put("HAND redmanes", () -> FlightPacket.redmanes(level, sp, at, to, dir));
        sends.put("DISSOLVE", () -> FlightPacket.dissolve(level, sp, at, dir));
        sends.put("SURGE", () -> FlightPacket.surge(level, sp, at, dir, 2, 14, 4, 1F, true));
        sends.put("VORTEX", () -> FlightPacket.vortex(level, sp, at, dir, 20, 0.7F, 2F, 0F, 12, 0.32F));
        sends.put("FIRE_AFTERSLASH", () -> FlightPacket.fireAfterSlash(level, at, at.m_82520_(0, 1, 0), to,
                to.m_82520_(0, 1, 0), 2, 4, 1.5F));
        // Each row is kind, the packet's int, then its floats; every value from index 2 must be a
        // Float, which is why the dev value in the SLASH row is cast to float, since an Integer
        // there would fail the cast below.
        Object[][] raw = {{Kind.PILLAR, 0, 3F}, {Kind.EMBERS, 0, 8F, 1F}, {Kind.JET, 7, 20F, 1F, 1F, 4F, 1F, 2F},
                {Kind.BEAM, -3, 1F}, {Kind.CHIPS, 0, 0.3F, 6F, 1F, 2F}, {Kind.TIDE, 0, 20F, 2F, 0.3F},
                {Kind.SLASH, 0, 2.5F, 0.4F, 10F, (float) c.dev.m_19879_(), 150F, 1F},
                {Kind.FIELD, 0, 20F, 10F, 3F, 2F, 0.1F, 0.2F}, {Kind.SOURCE_ART, 0, 0F}, {Kind.SOURCE_ART, 0, 1F, 1.5F},
                {Kind.SOURCE_ART, 0, 2F}, {Kind.IGNITION_SEED, 0}, {Kind.DEATH_WEAPON_TRAIL, 0, 0F, 1F, 0F, 0.5F, 1F, 0F, 0F, 1F},
                {Kind.BLIZZARD, 0, 40F, 3F, 2F, 4F, -1F}};
        for (Object[] r : raw) {
            float[] f = new float[r.length - 2];
            // The key is the kind plus its float count: the row {Kind.JET, 7, 20F, 1F, 1F, 4F, 1F,
            // 2F} becomes "JET 6" with f = {20, 1, 1, 4, 1, 2}.
            for (int i = 2; i < r.length; i++) f[i - 2] = (Float) r[i];
            sends.put(r[0] + " " + f.length, () -> FlightPacket.send(level,
                    new FlightPacket((Kind) r[0], sp, at, dir, (Integer) r[1], f)));
        }
        // Runs in insertion order; the key names whichever send failed to draw within 8 ticks.
        for (var send : sends.entrySet()) {
            drain();
            send.getValue().run();
            assertTrue(draws(8), send.getKey());
        }

        // A tracked jet outlives the drain until JET_END stops it; BEAM_END fades a beam out in five ticks.
        drain();
        // The jet, JET_AIM and JET_END all carry 9; if JET_END did not stop the jet, the next
        // drain would fail its zero check.
        FlightPacket.send(level, new FlightPacket(Kind.JET, sp, at, dir, 9, 1000F, 1F, 1F, 0F, 1F, 2F));
        FlightPacket.send(level, new FlightPacket(Kind.JET_AIM, sp, at, new Vec3(1, 0, 0), 9));
        assertTrue(draws(3));
        FlightPacket.send(level, new FlightPacket(Kind.JET_END, sp, at, dir, 9));
        drain();
        // One tick of beam -5, then its end; after five more ticks FlightFx must hold no beams.
        FlightPacket.beam(level, -5, sp, at, to, 1F);
        draws(1);
        FlightPacket.beamEnd(level, -5, at);
        draws(5);
        assertTrue(FlightFx.beams().isEmpty());
    }

    /** Records the alpha and depth-write state vertices are drawn with. */
    static final class Probe implements VertexConsumer {
        /**
         * Stays -1 when no colour call arrives, which sets a particle that drew nothing apart from
         * any real alpha.
         */
        float alpha = -1;
        /**
         * Sampled from RenderSystem on each m_5752_ call, so it holds the state at the last
         * vertex.
         */
        boolean depthWrite = true;
        public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        public VertexConsumer m_85950_(float r, float g, float b, float a) { alpha = a; return this; }
        public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_86008_(int overlay) { return this; }
        public VertexConsumer m_85969_(int light) { return this; }
        public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        public void m_5752_() { depthWrite = RenderSystem.depthWrite(); }
    }

    static float alphaOf(Particle particle, Camera camera) {
        Probe probe = new Probe();
        particle.m_5744_(probe, camera, 1F);
        return probe.alpha;
    }

    @Test
    void particlesAreRegisteredFadeNearTheLocalPlayerAndSkipDepthWrites() {
        assertTrue(Flight.SPRITES.keySet().containsAll(FlightParticles.FAMILIES.keySet()));
        c.server.tickServer();
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 eye = camera.m_90583_();
        // Just under the eye, expected to fade to 0.25; away sits 3 blocks to the side and stays
        // at 1.
        Particle near = mc.f_91061_.m_107370_(WAEntities.FIRE_TRAIL.get(), eye.f_82479_, eye.f_82480_ - 0.3,
                eye.f_82481_, 0, 0, 0);
        Particle away = mc.f_91061_.m_107370_(WAEntities.FIRE_TRAIL.get(), eye.f_82479_ + 3, eye.f_82480_,
                eye.f_82481_, 0, 0, 0);
        assertInstanceOf(FireTrailParticle.class, near);
        assertEquals(0.25F, alphaOf(near, camera), 1e-4);
        assertEquals(1F, alphaOf(away, camera), 1e-4);
        // With FIRST_PERSON the near particle is expected at full alpha; THIRD_PERSON_BACK is
        // passed back afterwards for the checks that follow.
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        assertEquals(1F, alphaOf(near, camera), 1e-4);
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);

        assertSame(TranslucentParticleRenderType.TYPE, near.m_7556_());
        Tesselator tesselator = Tesselator.m_85913_();
        Probe probe = new Probe();
        // The type's setup and end calls bracket the draw: depth writes must be off at the vertex
        // and back on afterwards, so later rendering is unaffected.
        near.m_7556_().m_6505_(tesselator.m_85915_(), new TextureManager());
        near.m_5744_(probe, camera, 1F);
        near.m_7556_().m_6294_(tesselator);
        assertFalse(probe.depthWrite);
        assertTrue(RenderSystem.depthWrite());
    }

    /** A 0.6 x 1.8 body at the origin, seen by a camera 3 blocks behind at eye height. */
    static double fade(double x, double y, double z, double halfSize) {
        // Only the particle's x, y, z and halfSize vary; camera and body are fixed.
        return LocalParticleVisibility.factor(0, 1.62, -3, 0, 0, 0, 0.6, 1.8, x, y, z, halfSize);
    }

    @Test
    void localParticleVisibilityFadesOnlyBetweenCameraAndBody() {
        // Along the ray to 55% of the body: full fade (to 0.25) midway, half-eased 0.075 from the camera.
        double near = 0.075 / Math.hypot(0.63, 3);
        // 55% of 1.8 is 0.99, a drop of 0.63 from the eye; the ray's midpoint is (0, 1.305, -1.5)
        // and takes the full fade.
        assertEquals(0.25, fade(0, 1.62 - 0.63 * 0.5, -1.5, 0), 1e-6);
        // near is 0.075 over the ray length of about 3.065, so the point lies 0.075 along the ray;
        // 0.625 is halfway between 1 and 0.25.
        assertEquals(0.625, fade(0, 1.62 - 0.63 * near, -3 + 3 * near, 0), 1e-4);
        // Past the body rather than between it and the camera, so no fade.
        assertEquals(1.0, fade(0, 0.8, 0.6, 0));
        // Behind the camera, so no fade.
        assertEquals(1.0, fade(0, 1.7, -3.4, 0));
        // Two blocks to the side of the ray, so no fade.
        assertEquals(1.0, fade(2, 1.3, -1.5, 0));
        // Same point, but a half-size of 0.5 reaches toward the ray, so it fades more than a point
        // would.
        assertTrue(fade(0.5, 1.3, -1.5, 0.5) < fade(0.5, 1.3, -1.5, 0));
        // A camera at (0, 1.2, 0.1) lies inside the body's 0.6 by 1.8 box, as does the particle,
        // and nothing is faded.
        assertEquals(1.0, LocalParticleVisibility.factor(0, 1.2, 0.1, 0, 0, 0, 0.6, 1.8, 0, 1.1, 0.05, 0));
    }

    @Test
    void aftermathEntitiesEmitParticlesAndDrawThroughTheirRenderer() {
        // Each pair is an art and the VfxStyle constant its aftermath entity carries.
        String[][] arts = {{"waterfowl_dance", "WATERFOWL_AFTERMATH"}, {"destined_death", "DESTINED_DEATH_AFTERMATH"}};
        for (String[] art : arts) {
            drain();
            c.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:" + art[0] + "\"}");
            c.run("bkartroster play " + art[0] + " attack1");
            VfxEntity aftermath = null;
            // Scans the client's entities for up to 60 ticks; the loop stops after the first tick
            // that finds a match.
            for (int i = 0; i < 60 && aftermath == null; i++) {
                c.server.tickServer();
                for (var e : mc.f_91073_.entities())
                    if (e instanceof VfxEntity v && v.getStyle() == VfxStyle.valueOf(art[1])) aftermath = v;
            }
            assertNotNull(aftermath, art[0]);
            assertTrue(mc.particleCount() > 0, art[0]);
            // Vertices are counted before and after rendering the entity through the dispatcher,
            // so any draw by its renderer shows as a rise.
            long before = RenderSystem.drawnVertices();
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            mc.m_91290_().m_114384_(aftermath, 0, 0, 0, 0, 1F, new PoseStack(), buffers, 0xF000F0);
            buffers.m_109911_();
            assertTrue(RenderSystem.drawnVertices() > before, art[0]);
        }
        Registry<EntityType<?>> types = Registry.byKey(Registries.f_256939_);
        int mine = 0;
        // Every entity type in the mod namespace must get a renderer for a fresh instance; the
        // count of 4 matches the types WAEntities registers.
        for (ResourceLocation id : types.m_6566_()) {
            if (!id.m_135827_().equals("bks_weapon_arts")) continue;
            mine++;
            assertNotNull(mc.m_91290_().m_114382_(types.m_7745_(id).m_20615_(mc.f_91073_)), id.toString());
        }
        assertEquals(4, mine);
    }
}

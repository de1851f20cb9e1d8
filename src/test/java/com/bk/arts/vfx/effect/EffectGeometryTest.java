/*
 * Checks the geometry behind several effects: how ForwardArcAim places an arc origin on the
 * heading and turns yaw and pitch into a direction, the thickened-segment box test used by Flaming
 * Strike, a ground path blocked by a wall, and the growth, drift and box test of Cursed-Blood
 * Slice strips. It also checks that arc and beam stages reject bad arguments. All tests share one
 * Console, started before the first test and closed after the last. Any test that summons zombies
 * or places blocks removes them again, so the shared level is unchanged for the next test. The
 * pure math checks call static helpers directly; the rest cast effects or play clips and then tick
 * the server.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.vfx.flight.School;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Rules under job 14: ForwardArcAim, Flaming Strike, ground path and Cursed-Blood Slice geometry; arc and beam argument checks. */
class EffectGeometryTest {
    /**
     * Shared by every test; created in start() and closed in stop().
     */
    static Console console;
    static ServerLevel level;
    /**
     * Profile passed to damaging stages; stages that deal positive damage refuse a null profile.
     */
    static final EffectCombatProfile MEDIUM = EffectCombatProfile.named("skill_medium");
    static final String SLICE = "biped_weapon_skill_cursed_blood_slice_attack1";

    @BeforeAll
    static void start() {
        console = new Console();
        level = console.server.m_129783_();
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    /**
     * Compares vectors by their distance, within 1e-4, and prints both vectors on failure.
     */
    static void near(Vec3 expected, Vec3 actual) {
        assertEquals(0.0, expected.m_82554_(actual), 1e-4, expected + " vs " + actual);
    }

    /**
     * Reuses DamageAndProtectionTest's summon helper with this class's shared console.
     */
    static LivingEntity zombie(String at) {
        return DamageAndProtectionTest.zombie(console, at);
    }

    @Test
    void forwardArcAimCentresOnTheHeadingAndClampsPitch() {
        Vec3 actor = new Vec3(0, 0, 0), east = new Vec3(1, 0, 0);
        // The origin is moved onto the actor's heading line. Its sideways offset is removed, and
        // its forward distance is kept but raised to at least 0.8. For example, x 0.3 becomes 0.8,
        // while (3, 1, −2) keeps its forward 3 and loses its −2 sideways.
        near(new Vec3(0.8, 5, 0), ForwardArcAim.centeredOrigin(new Vec3(0.3, 5, 2), actor, east));
        near(new Vec3(3, 1, 0), ForwardArcAim.centeredOrigin(new Vec3(3, 1, -2), actor, east));
        // A heading of (2, 0, 0) behaves as the unit heading, and an origin 4 behind the actor is
        // raised to the 0.8 minimum ahead.
        near(new Vec3(0.8, 0, 0), ForwardArcAim.centeredOrigin(new Vec3(-4, 0, 0), actor, new Vec3(2, 0, 0)));
        // With an upward heading, height is the forward axis: y 7 is kept, and the x and z offsets
        // are pulled back onto the actor's (1, 2).
        near(new Vec3(1, 7, 2), ForwardArcAim.centeredOrigin(new Vec3(5, 7, 5), new Vec3(1, 0, 2), new Vec3(0, 1, 0)));
        // Yaw 0 faces south (+z), 90 west; looking 75° up is held to 20°, or 60° for Blade of Death.
        double up20 = Math.toRadians(20), up60 = Math.toRadians(60);
        near(new Vec3(0, Math.sin(up20), Math.cos(up20)), ForwardArcAim.direction(0, -75, false));
        near(new Vec3(0, Math.sin(up60), Math.cos(up60)), ForwardArcAim.direction(0, -75, true));
        near(new Vec3(-1, 0, 0), ForwardArcAim.direction(90, 0, false));
        // NaN yaw and pitch fall back to facing straight south.
        near(new Vec3(0, 0, 1), ForwardArcAim.direction(Float.NaN, Float.NaN, false));
    }

    @Test
    void flamingStrikeFansToTheFlanksAndHitsEachTargetOnce() {
        AABB box = new AABB(0, 0, 0, 1, 1, 1);
        // intersects tests the segment between the two points, thickened by the radius, against
        // the box, and exact contact counts as a hit. A segment at z 2 is exactly 1 from the box's
        // z 1 face, so radius 1 touches and z 2.01 misses.
        assertTrue(FlamingStrikeFire.intersects(new Vec3(-1, 0.5, 2), new Vec3(2, 0.5, 2), box, 1.0));
        assertFalse(FlamingStrikeFire.intersects(new Vec3(-1, 0.5, 2.01), new Vec3(2, 0.5, 2.01), box, 1.0));
        // A segment at y 1.5 is 0.5 above the box's top, so radius 0.6 reaches it and radius 0.4
        // does not.
        assertTrue(FlamingStrikeFire.intersects(new Vec3(-5, 1.5, 0.5), new Vec3(5, 1.5, 0.5), box, 0.6));
        assertFalse(FlamingStrikeFire.intersects(new Vec3(-5, 1.5, 0.5), new Vec3(5, 1.5, 0.5), box, 0.4));
        // A zero-length segment acts as a point: at 0.5 from the x 1 face it hits with radius 0.5,
        // and at 0.6 away it misses.
        assertTrue(FlamingStrikeFire.intersects(new Vec3(1.5, 0.5, 0.5), new Vec3(1.5, 0.5, 0.5), box, 0.5));
        assertFalse(FlamingStrikeFire.intersects(new Vec3(1.6, 0.5, 0.5), new Vec3(1.6, 0.5, 0.5), box, 0.5));

        // The dev stands at the origin facing yaw 0 (south), so the three reached zombies are
        // ahead and on each flank, and one zombie is behind.
        console.run("tp 0 0 0 0 0");
        List<LivingEntity> reached = List.of(zombie("0 0 1.6"), zombie("1.6 0 0"), zombie("-1.6 0 0"));
        LivingEntity behind = zombie("0 0 -2.5");
        // Casts from one block up along +z with 2 damage. Over 20 ticks each reached zombie loses
        // exactly 2, which shows it was hit once, and the zombie behind loses nothing.
        FlamingStrikeFire.cast(level, console.dev, new Vec3(0, 1, 0), new Vec3(0, 0, 1), 2F, 100, 10, "medium");
        console.tick(20);
        for (LivingEntity target : reached) assertEquals(18F, target.m_21223_());
        assertEquals(20F, behind.m_21223_());
        // Removes the zombies so later tests in the shared level start without them.
        for (LivingEntity target : List.of(reached.get(0), reached.get(1), reached.get(2), behind)) target.m_146870_();
    }

    @Test
    void groundPathStopsAtAWallAndSparesWhatStandsBehind() {
        // Builds a stone wall 3 wide and 5 high at z 7, with a zombie behind it at z 9.
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 4; y++) console.run("setblock " + x + " " + y + " 7 stone");
        LivingEntity behind = zombie("0 0 9");
        console.run("tp 0 0 0 0 0");
        console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:storm_assault\"}");
        console.run("bkartroster play storm_assault attack1");
        console.tick(80);
        assertEquals(20F, behind.m_21223_());
        behind.m_146870_();
        // Turns the wall back to air so the shared level is unchanged for later tests.
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 4; y++) console.run("setblock " + x + " " + y + " 7 air");
    }

    @Test
    void cursedBloodSliceStripsGrowDriftAndKeepTimelineOrder() {
        // radiusAt grows linearly from 0.1 to 1.5 over the first 0.06 s. Negative time gives 0.1,
        // and 0.05 s gives 0.1 + 1.4 × 0.05 / 0.06 ≈ 1.267.
        assertEquals(0.1, CursedBloodSlice.radiusAt(-1), 1e-9);
        assertEquals(0.1 + 1.4 * 0.05 / 0.06, CursedBloodSlice.radiusAt(0.05), 1e-9);
        assertEquals(1.5, CursedBloodSlice.radiusAt(0.06), 1e-9);
        // Each edge drifts outward along its own grip-to-tip line.
        var quad = new CursedBloodSlice.Quad(new Vec3(0, 0, 0), new Vec3(0, 1, 0), new Vec3(1, 0, 0), new Vec3(2, 0, 0))
                .drift(0.6);
        near(new Vec3(0, 0.6, 0), quad.a());
        near(new Vec3(0, 1.6, 0), quad.b());
        near(new Vec3(1.6, 0, 0), quad.c());
        near(new Vec3(2.6, 0, 0), quad.d());
        // The drifted quad lies in the z 0 plane. With a 0.5 margin, a box starting at z 0.5
        // touches it and a box starting at z 0.6 does not.
        assertTrue(quad.intersects(new AABB(0.2, 0.7, 0.5, 0.4, 0.9, 0.9), 0.5));
        assertFalse(quad.intersects(new AABB(0.2, 0.7, 0.6, 0.4, 0.9, 0.9), 0.5));

        // The clip cuts a strip at each of its events 10-16 (0.30-0.48 s); 12 is cut here by hand first.
        console.run("give minecraft:iron_sword");
        console.run("bkartroster play cursed_blood_slice attack1");
        // At 0.35 s the clip has cut event 10 (0.30 s) but not event 12, so cutting 12 by hand
        // succeeds.
        console.tick(7);
        assertTrue(CursedBloodSlice.emit(level, console.dev, SLICE, 12, 2F, MEDIUM, false));
        // Each event cuts at most once. Repeating 12 returns false, as does 10, which the clip
        // already cut; an event on another clip also returns false.
        assertFalse(CursedBloodSlice.emit(level, console.dev, SLICE, 12, 2F, MEDIUM, false));
        assertFalse(CursedBloodSlice.emit(level, console.dev, SLICE, 10, 2F, MEDIUM, false));
        assertFalse(CursedBloodSlice.emit(level, console.dev, "biped_weapon_skill_gold_breaker_attack1", 14, 2F, MEDIUM, false));
        // Negative damage and a null profile throw instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> CursedBloodSlice.emit(level, console.dev, SLICE, 16, -1F, MEDIUM, false));
        assertThrows(IllegalArgumentException.class, () -> CursedBloodSlice.emit(level, console.dev, SLICE, 16, 2F, null, false));
        // Two strips are pending, listed in timeline order: the clip's event 10 first, then the
        // hand-cut 12.
        var threats = CursedBloodSlice.pendingThreats(level, null);
        assertEquals(2, threats.size());
        var cut = threats.get(1);
        // The fresh strip ignites in 10 ticks, stays active for 4 more, and has its full 1.5
        // radius, while the older strip is closer to ignition.
        assertEquals(List.of(10, 4, 1.5), List.of(cut.ticksUntilIgnition(), cut.activeTicksRemaining(), cut.radius()));
        assertTrue(threats.get(0).ticksUntilIgnition() < 10);
        console.tick(4);
        // Four more ticks bring the pending count to four, and 20 ticks after that none are
        // pending.
        assertEquals(4, CursedBloodSlice.pendingThreats(level, null).size());
        console.tick(20);
        assertEquals(List.of(), CursedBloodSlice.pendingThreats(level, null));
    }

    @Test
    void arcAndBeamStagesRefuseBadArguments() {
        LivingEntity dev = console.dev;
        Vec3 at = new Vec3(0, 1, 0), ahead = new Vec3(0, 0, 1);
        // Each call changes one argument from an otherwise valid baseline and must throw. The arc
        // cases are damage −1, a null profile with damage, speed 0 or 33, range 257, lifetime
        // 1201, a maximum speed below the speed, a NaN origin and a zero forward vector. The beam
        // cases are element NONE or null, a null profile, and values pushed past their limits.
        List<Executable> refused = List.of(
                () -> arc(at, ahead, 1F, null, 3F, 20, 0F, 0, 3F),
                () -> arc(at, ahead, -1F, MEDIUM, 3F, 20, 0F, 0, 3F),
                () -> arc(at, ahead, 1F, MEDIUM, 0F, 20, 0F, 0, 3F),
                () -> arc(at, ahead, 1F, MEDIUM, 33F, 20, 0F, 0, 33F),
                () -> arc(at, ahead, 1F, MEDIUM, 3F, 257, 0F, 0, 3F),
                () -> arc(at, ahead, 1F, MEDIUM, 3F, 20, 0F, 1201, 3F),
                () -> arc(at, ahead, 1F, MEDIUM, 3F, 20, 0F, 0, 2F),
                () -> arc(new Vec3(Double.NaN, 0, 0), ahead, 1F, MEDIUM, 3F, 20, 0F, 0, 3F),
                () -> arc(at, Vec3.f_82478_, 1F, MEDIUM, 3F, 20, 0F, 0, 3F),
                () -> SelectedBeam.cast(level, dev, Element.NONE, 1F, 20, 4, MEDIUM, 0.6F, 32, false),
                () -> SelectedBeam.cast(level, dev, Element.FIRE, 1F, 20, 4, null, 0.6F, 32, false),
                () -> SelectedBeam.cast(level, dev, Element.FIRE, 1F, 1201, 4, MEDIUM, 0.6F, 32, false),
                () -> SelectedBeam.cast(level, dev, Element.FIRE, 1F, 20, 0, MEDIUM, 0.6F, 32, false),
                () -> SelectedBeam.cast(level, dev, Element.FIRE, 1F, 20, 4, MEDIUM, 20.5F, 32, false),
                () -> SelectedBeam.cast(level, dev, Element.FIRE, 1F, 20, 4, MEDIUM, 0.6F, 129, false),
                () -> SelectedBeam.castForwardOnce(level, dev, Element.FIRE, 1F, 6, MEDIUM, 0F, 32, false, at, ahead),
                () -> SelectedBeam.castFixedOnce(level, dev, null, 1F, 6, MEDIUM, 0.6F, 32, false, at, ahead));
        for (Executable call : refused) assertThrows(IllegalArgumentException.class, call);

        // Missing pieces are a quiet no-op; a harmless stage needs no profile.
        int effects = EffectTicker.snapshot().size();
        // A null level, or element NONE with no damage and a zero forward vector, returns without
        // adding a ticking effect.
        SelectedBeam.cast(null, dev, Element.NONE, 1F, 0, 0, null, 0F, 0, false);
        SelectedBeam.castForwardOnce(level, dev, Element.NONE, 1F, 0, null, 0F, 0, false, at, Vec3.f_82478_);
        assertEquals(effects, EffectTicker.snapshot().size());
        // With zero damage, a fire beam runs without a profile and adds one ticking effect.
        SelectedBeam.cast(level, dev, Element.FIRE, 0F, 20, 4, null, 0.6F, 32, false);
        assertEquals(effects + 1, EffectTicker.snapshot().size());
        int entities = level.m_6443_(Entity.class, new AABB(-50, -50, -50, 50, 50, 50), e -> true).size();
        // A harmless arc also needs no profile, and it spawns exactly one entity into the level.
        arc(at, ahead, 0F, null, 3F, 20, 0F, 0, 3F);
        assertEquals(entities + 1, level.m_6443_(Entity.class, new AABB(-50, -50, -50, 50, 50, 50), e -> true).size());
        console.tick(30);
    }

    /**
     * Fixes the school, size and the other unchanging arguments, so each check above varies only
     * the arguments that matter to it.
     */
    static void arc(Vec3 origin, Vec3 forward, float damage, EffectCombatProfile profile, float speed, double range,
            float acceleration, int lifetime, float maximumSpeed) {
        SelectedArc.cast(level, console.dev, School.FIRE, EffectStageConfig.ArcSize.MEDIUM, origin, forward, 90F, damage,
                profile, speed, range, acceleration, 0, lifetime, maximumSpeed);
    }
}

/*
 * Drives a live Console server to check the calls other mods make: pending-threat queries on live
 * effects, a beam's charge and hit interval, InfusedArts and WeaponDirection answers, and the
 * equipped-trail fallback. It also checks the pure rules of Element, Morphs and ForwardArcAim.
 * boot builds the Console and its level once, and every test shares them, so entities and held
 * items carry over between tests; settle runs 80 ticks before each test so that earlier effects
 * run out. The helpers summon zombies, play an art from a freshly given stamped sword, and poll a
 * condition one tick at a time.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.effect.CursedBloodSlice;
import com.bk.arts.vfx.effect.DestinedDeathTrail;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ForwardArcAim;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.Morphs.Skill;
import com.bk.arts.vfx.effect.Morphs.Type;
import com.bk.arts.vfx.effect.SourceArtEffects;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SurgePalette;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Jobs 19-21: the public calls other mods make, and the Element/Morphs/ForwardArcAim rules. */
class PublicApiTest {
    static Console c;
    static ServerLevel level;

    @BeforeAll static void boot() { c = new Console(); level = c.server.m_129783_(); }
    @AfterAll static void stop() { c.close(); }
    /** Lets the previous test's effects run out. */
    @BeforeEach void settle() { c.tick(80); }

    static LivingEntity zombie(double x, double z) {
        String out = c.run("summon minecraft:zombie " + x + " 0 " + z);
        // The greedy pattern keeps the digits after the last '#' in the summon reply, so a reply
        // ending "#42" gives 42. A reply without that shape reaches parseInt unchanged, which
        // throws NumberFormatException.
        return (LivingEntity) level.m_6815_(Integer.parseInt(out.replaceAll("(?s).*#(\\d+).*", "$1").trim()));
    }

    /**
     * tags is spliced inside the same NBT braces as the bk_art stamp, so it must start with a
     * comma, as ",bk_essence:\"fire\"" does below. The clip played is always the art's attack1.
     */
    static void play(String art, String tags) {
        c.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:" + art + "\"" + tags + "}");
        c.run("bkartroster play " + art + " attack1");
    }

    /**
     * Polls at most 60 single ticks and stops as soon as done holds. If it still fails after that,
     * the test fails; a condition already true on entry costs no tick.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) c.tick(1);
        assertTrue(done.getAsBoolean());
    }

    @Test
    void pendingThreatsReportLiveEffectsThatCanStillHit() {
        LivingEntity near = zombie(0, 2), far = zombie(0, 9);
        play("waterfowl_dance", "");
        // A null box puts no area limit on the query; this waits until some live effect can still
        // reach far.
        until(() -> !SourceArtEffects.pendingThreats(level, null, far.m_20148_()).isEmpty());
        // Limited to far's own box, the same query is empty, so the box filters threats by area on
        // top of the per-target check.
        assertTrue(SourceArtEffects.pendingThreats(level, far.m_20191_(), far.m_20148_()).isEmpty());
        assertTrue(near.m_21223_() < 20F);
        // near has already taken damage and gets no further threat from this effect, while far,
        // not yet hit, still has one.
        assertTrue(SourceArtEffects.pendingThreats(level, null, near.m_20148_()).isEmpty());
        assertFalse(SourceArtEffects.pendingThreats(level, null, far.m_20148_()).isEmpty());

        play("cursed_blood_slice", "");
        until(() -> !CursedBloodSlice.pendingThreats(level, null).isEmpty());
        // A pending slice threat carries a countdown that is still above zero.
        assertTrue(CursedBloodSlice.pendingThreats(level, null).get(0).ticksUntilIgnition() > 0);
        assertFalse(CursedBloodSlice.pendingThreats(level, null, far.m_20148_()).isEmpty());
        // The caster's own id is not reported as threatened by its slice.
        assertTrue(CursedBloodSlice.pendingThreats(level, null, c.dev.m_20148_()).isEmpty());
        // Waits for the slice threats to clear before the next art starts.
        until(() -> CursedBloodSlice.pendingThreats(level, null).isEmpty());

        play("destined_death", "");
        until(() -> !DestinedDeathTrail.pendingThreats(level, null).isEmpty());
        assertFalse(DestinedDeathTrail.pendingThreats(level, null, far.m_20148_()).isEmpty());
        assertTrue(DestinedDeathTrail.pendingThreats(level, null, c.dev.m_20148_()).isEmpty());
        // A box away from every summoned entity and the caster finds nothing.
        assertTrue(DestinedDeathTrail.pendingThreats(level, new AABB(90, 0, 90, 91, 2, 91)).isEmpty());
    }

    @Test
    void beamChargesThenHurtsOnItsInterval() {
        // The zombie stands 6 blocks along z from the beam origin placed below, inside the beam's
        // reach of 12.
        LivingEntity target = zombie(20, 6);
        play("destined_death", "");
        BeamEntity.of(level, new Vec3(20, 1, 0), BeamStyle.LANCE, SurgePalette.FIRE).heading(0, 0).width(1)
                .reach(12).charge(5).lifetime(30).hits(c.dev, 2, 4).spawn();
        List<Integer> hits = new ArrayList<>();
        // A drop in m_21223_ across one tick is recorded as a hit at that tick number.
        for (int t = 1; t <= 14; t++) {
            float before = target.m_21223_();
            c.tick(1);
            if (target.m_21223_() < before) hits.add(t);
        }
        // Three hits spaced 4 apart inside 14 ticks force the first hit onto tick 5 or 6, giving
        // 5, 9, 13 or 6, 10, 14; nothing lands during the 5-tick charge.
        assertEquals(3, hits.size(), hits.toString());
        assertTrue(hits.get(0) >= 5, hits.toString());
        assertEquals(List.of(hits.get(0) + 4, hits.get(0) + 8), hits.subList(1, 3));
        // 20 minus three hits of 2 leaves 14.
        assertEquals(14F, target.m_21223_(), 1e-4);
    }

    @Test
    void infusedArtsAndWeaponDirectionAnswers() {
        // Worked numbers: a base of 10 gives a BEAM share of 20 (x2) and an ARC share of 15
        // (x1.5).
        assertEquals(20F, InfusedArts.spellShare(10F, Type.BEAM));
        assertEquals(15F, InfusedArts.spellShare(10F, Type.ARC));
        play("gold_breaker", "");
        InfusedArts.mark(c.dev);
        assertEquals(1.0, InfusedArts.steelPoise(c.dev, null));
        play("gold_breaker", ",bk_essence:\"fire\"");
        InfusedArts.mark(c.dev);
        // The same art with a fire essence lowers steelPoise from 1.0 to 0.7.
        assertEquals(0.7, InfusedArts.steelPoise(c.dev, null));

        assertTrue(WeaponDirection.available(c.dev));
        WeaponDirection.Frame pinned = new WeaponDirection.Frame(c.dev.m_20148_(), new Vec3(-1, 0, 0));
        // A heading along -x gives a yaw of 90 degrees.
        assertEquals(90F, pinned.yaw(), 1e-4);
        // Inside with, both current and frame return the pinned frame; once it returns, current is
        // null again and frame builds a different one.
        WeaponDirection.with(pinned, () -> {
            assertSame(pinned, WeaponDirection.current());
            assertSame(pinned, WeaponDirection.frame(c.dev));
        });
        assertNull(WeaponDirection.current());
        assertNotSame(pinned, WeaponDirection.frame(c.dev));
        c.dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Once the main hand holds ItemStack.f_41583_, available turns false and frame throws
        // Unavailable rather than returning anything.
        assertFalse(WeaponDirection.available(c.dev));
        assertThrows(WeaponDirection.Unavailable.class, () -> WeaponDirection.frame(c.dev));
    }

    @Test
    void equippedTrailFallbackRestoresTheHeldItemsTrailOnRosterClips() {
        var clip = RosterAnimations.byName("biped_weapon_skill_gold_breaker_attack1");
        LivingEntityPatch<?> owner = EpicFightCapabilities.getEntityPatch(c.dev, LivingEntityPatch.class);
        TrailInfo info = new TrailInfo(null, Vec3.f_82478_, new Vec3(0, 0, -1), 0.2F, 0.3F, 0.4F, 8, 3, 15, 15, null);
        c.run("give minecraft:iron_sword");
        TrailInfo restored = EquippedTrailFallback.restore(info, owner, clip);
        // With a plain iron sword held, the restored trail follows the sword rather than the
        // values passed in: the end moves from z -1 to -1.6, the colour turns white, the lifetime
        // goes from 8 to 4 and interpolation from 3 to 7, while both lights stay 15.
        assertEquals(new Vec3(0, 0, -1.6), restored.end());
        assertEquals(List.of(1F, 1F, 1F, 4, 7, 15, 15), List.of(restored.rCol(), restored.gCol(), restored.bCol(),
                restored.trailLifetime(), restored.interpolateCount(), restored.blockLight(), restored.skyLight()));
        assertNotNull(restored.texturePath());
        // Animations that are not the mod's keep their own trail.
        assertSame(info, EquippedTrailFallback.restore(info, owner, Animations.EMPTY_ANIMATION));
        c.run("give bks_weapon_arts:art_scroll");
        // Holding the art scroll hands back the very same TrailInfo, even on the mod's clip.
        assertSame(info, EquippedTrailFallback.restore(info, owner, clip));
    }

    static ItemStack held(String tag) {
        c.run("give minecraft:iron_sword" + tag);
        // Returns the stack read back from the player after the give, so the assertions see the
        // item as the command built it.
        return c.dev.m_21205_();
    }

    @Test
    void elementResolvesEssenceThenInherentSources() {
        // bk_essence wins over er_property: frost beats storm, while inherent reads only
        // er_property and gives LIGHTNING.
        assertEquals(Element.FROST, Element.of(held("{bk_essence:\"frost\",er_property:\"storm\"}")));
        assertEquals(Element.LIGHTNING, Element.inherent(c.dev.m_21205_()));
        assertEquals(Element.FROST, Element.of(c.dev));
        // An occult essence resolves to GLINT, not OCCULT.
        assertEquals(Element.GLINT, Element.of(held("{bk_essence:\"occult\"}")));
        assertEquals(Element.NONE, Element.of(held("{bk_essence:\"bogus\",er_property:\"bogus\"}")));
        assertEquals(Element.NONE, Element.of((LivingEntity) null));
        assertEquals(Element.NONE, Element.inherent(ItemStack.f_41583_));
        assertEquals(Element.FIRE, Element.byLegendary("er_animations:blasphemous_blade"));
        // Every element except OCCULT and NONE round-trips: feeding its wakeKey to byReforge gives
        // it back.
        for (Element e : Element.values())
            if (e != Element.OCCULT && e != Element.NONE) assertEquals(e, Element.byReforge(e.wakeKey()));
    }

    @Test
    void morphsAnswerPerSkillAndElement() {
        Object[][] rows = {
                {Skill.CARIAN_PIERCER, Element.NONE, Type.SPECTRAL}, {Skill.VORTEX, Element.NONE, Type.NONE},
                {Skill.GS_STANCE_1, Element.GLINT, Type.SPECTRAL}, {Skill.KATANA_STANCE_2, Element.FIRE, Type.ARC},
                {Skill.GS_STANCE_2, Element.BLOOD, Type.SPEW}, {Skill.GS_STANCE_2, Element.HOLY, Type.BEAM},
                {Skill.STOMP, Element.GLINT, Type.PATH}, {Skill.STOMP, Element.HOLY, Type.SLASH},
                {Skill.GROUND_SLAM, Element.FIRE, Type.METEOR}, {Skill.GROUND_SLAM, Element.BLOOD, Type.STORM},
                {Skill.GROUND_SLAM, Element.DARK, Type.AWAKENING}, {Skill.GROUND_SLAM, Element.MAGIC, Type.POOL},
                {Skill.GROUND_SLAM, Element.GLINT, Type.HAIMA}, {Skill.GROUND_SLAM, Element.HOLY, Type.CONJURE},
                {Skill.GROUND_SLAM, Element.POISON, Type.DOT}, {Skill.IMPALING_THRUST, Element.MAGIC, Type.BEAM},
                {Skill.IMPALING_THRUST, Element.FIRE, Type.SPEAR}, {Skill.VACUUM_SLASH, Element.FROST, Type.PATH},
                {Skill.VACUUM_SLASH, Element.POISON, Type.SLASH}, {Skill.VACUUM_SLASH, Element.GLINT, Type.SPECTRAL},
                {Skill.VACUUM_SLASH, Element.HOLY, Type.ARC}, {Skill.VORTEX, Element.FIRE, Type.BLAST},
                {Skill.SWORD_DANCE, Element.FIRE, Type.NONE}, {Skill.LIONS_CLAW, Element.OCCULT, Type.BLAST},
                {Skill.LIONS_CLAW, Element.GLINT, Type.HAIMA}, {Skill.LIONS_CLAW, Element.LIGHTNING, Type.SLASH},
                {Skill.ELEMENTAL_STRIKE_1, Element.HOLY, Type.SPEW}, {Skill.ELEMENTAL_STRIKE_2, Element.FIRE, Type.NONE},
                {Skill.ELEMENTAL_SLASH, Element.DARK, Type.SLASH}, {Skill.ELEMENTAL_SLASH, Element.OCCULT, Type.MIST},
                {Skill.ELEMENTAL_SLASH, Element.LIGHTNING, Type.ARC}, {Skill.SPINNING_SLASH_1, Element.FIRE, Type.NONE},
        };
        // Each row is a skill, an element and the expected morph type; the message names the
        // failing pair.
        for (Object[] r : rows) assertEquals(r[2], Morphs.of((Skill) r[0], (Element) r[1]), r[0] + " " + r[1]);
        assertTrue(Morphs.trailOnly(Skill.SPINNING_SLASH_2) && !Morphs.trailOnly(Skill.ELEMENTAL_STRIKE_2));
        // The animation check takes a full resource path, with namespace and folders included.
        assertTrue(Morphs.trailOnlyAnimation("x:biped/biped_greatsword_weapon_art_elemental_strike"));
        assertFalse(Morphs.trailOnlyAnimation("biped_greatsword_weapon_art_sword_dance/other"));
        assertEquals(List.of(6, 3, 7, 24), List.of(Morphs.lookTicks(Skill.STOMP), Morphs.lookTicks(Skill.SWORD_DANCE),
                Morphs.lookTicks(Skill.LIONS_CLAW), Morphs.lookTicks(Skill.VORTEX)));
        // Reads as: LIONS_CLAW draws no slash and VORTEX does.
        assertFalse(Morphs.drawsSlash(Skill.LIONS_CLAW) || !Morphs.drawsSlash(Skill.VORTEX));
        assertTrue(Morphs.bigArc(Skill.ELEMENTAL_SLASH) && !Morphs.bigArc(Skill.VORTEX));
    }

    @Test
    void forwardArcAimCentresOnTheHeadingAndClampsPitch() {
        // Cases as asserted: a heading along x moves (0.3, 5, 2) to (0.8, 5, 0), dropping the
        // sideways z offset; an origin already on a z heading stays put; a straight-up heading
        // puts the origin over the centre (1, 1) and keeps its height 5.
        assertEquals(new Vec3(0.8, 5, 0), ForwardArcAim.centeredOrigin(new Vec3(0.3, 5, 2), Vec3.f_82478_, new Vec3(1, 0, 0)));
        assertEquals(new Vec3(0, 5, 3), ForwardArcAim.centeredOrigin(new Vec3(0, 5, 3), Vec3.f_82478_, new Vec3(0, 0, 1)));
        assertEquals(new Vec3(1, 5, 1), ForwardArcAim.centeredOrigin(new Vec3(4, 5, 4), new Vec3(1, 0, 1), new Vec3(0, 1, 0)));
        // Asked for a pitch of -75, the result's y component is sin 20 degrees without the flag
        // and sin 60 degrees with it, so the flag widens the clamp.
        assertEquals(Math.sin(Math.toRadians(20)), ForwardArcAim.direction(0, -75, false).f_82480_, 1e-6);
        assertEquals(Math.sin(Math.toRadians(60)), ForwardArcAim.direction(0, -75, true).f_82480_, 1e-6);
        // A NaN yaw and an infinite pitch fall back to a unit vector whose z component is 1.
        Vec3 fallback = ForwardArcAim.direction(Float.NaN, Float.POSITIVE_INFINITY, false);
        assertEquals(1.0, fallback.f_82481_, 1e-6);
    }
}

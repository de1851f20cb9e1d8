/*
 * Picks a spell school for the caster and fires one ranged attack from a computed start point.
 * school() tries an explicit stage choice first, then the caster's current Element, then two
 * weapon registry ids. cast() returns false and spawns nothing when that gives null. Otherwise it
 * finds the start point: the weapon tip for non-inert casts, moved to the front and to mid-body
 * height for non-glintstone schools, then pulled back toward the eye if a block is in the way. It
 * then fires a beam for glintstone or a spear for any other school, and a non-inert cast also
 * coats the weapon and adds a slash.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Piercing Fang weapon art: a forward glintstone beam, or a school-coloured
 * spear for every other school, released from the weapon tip.
 */
public final class PiercingFang {
    public static final String CLIP = "biped_weapon_skill_piercing_fang_attack1";
    public static final int SOURCE_EVENT = 30;
    public static final int BEAM_TICKS = 6;
    public static final float RELEASE = 0.85F;
    public static final float BEAM_WIDTH = 0.25F;
    public static final double REACH = 40.0D;

    private PiercingFang() {
    }

    /**
     * An explicit choice other than NONE always wins. FRENZY and VELVET elements give null, so
     * cast() does nothing. For example, a caster with no element holding the black knife gets
     * DEATH.
     */
    public static School school(LivingEntity caster,
                                EffectStageConfig.SchoolChoice selection) {
        if (selection != EffectStageConfig.SchoolChoice.NONE) {
            return switch (selection) {
                case FIRE -> School.FIRE;
                case FROST -> School.FROST;
                case LIGHTNING -> School.LIGHTNING;
                case HOLY -> School.HOLY;
                case GLINTSTONE -> School.GLINT;
                case GRAVITY -> School.GRAVITY;
                case DARK -> School.DARK;
                case BLOOD -> School.BLOOD;
                case POISON -> School.POISON;
                case WIND -> School.WIND;
                case DEATH -> School.DEATH;
                // The guard above keeps NONE from reaching this arm, but the switch expression
                // must still cover every enum constant.
                case NONE -> null;
            };
        }
        Element element = Element.of(caster);
        if (element == Element.FRENZY || element == Element.VELVET) return null;
        if (element != Element.NONE) return element.school();
        // The main-hand item's registry id, as a namespaced string, is compared exactly against
        // the two ids below.
        String weapon = BuiltInRegistries.f_257033_.m_7981_(
                caster.m_21205_().m_41720_()).toString();
        return weapon.equals("er_animations:black_knife")
                || weapon.equals("er_animations:malikeths_black_blade")
                ? School.DEATH : null;
    }

    public static boolean cast(ServerLevel level, LivingEntity caster,
                               EffectStageConfig.Choice choice,
                               EffectCombatProfile profile, float amount,
                               boolean inert) {
        School school = school(caster, choice.school());
        if (school == null) return false;
        Vec3 start = ElementalArts.origin(caster);
        // Inert casts keep the origin from ElementalArts. Otherwise the clip is sampled at 85% of
        // its length (RELEASE) and the weapon tip at that pose is used.
        if (!inert) {
            start = WeaponPathSample.sample(caster,
                    RosterAnimations.byName(CLIP).get(), RELEASE).tip();
        }
        if (school != School.GLINT) {
            start = ForwardArcAim.frontOrigin(caster, start);
            // Only x and z come from the front point. y becomes half the caster's height above its
            // feet.
            start = new Vec3(start.f_82479_,
                    caster.m_20186_() + caster.m_20206_() * 0.5D,
                    start.f_82481_);
        }
        Vec3 eye = caster.m_146892_();
        BlockHitResult wall =
                level.m_45547_(
                        new ClipContext(eye, start,
                                ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, caster));
        // The ray from the eye to the start point hit a block, so the start point is set 0.1
        // blocks from the hit point toward the eye. This keeps the attack from spawning inside the
        // wall.
        if (wall.m_6662_() != HitResult.Type.MISS) {
            start = wall.m_82450_().m_82549_(
                    eye.m_82546_(start).m_82541_().m_82490_(0.1D));
        }
        Vec3 direction = ForwardArcAim.direction(caster, false);
        if (school == School.GLINT) {
            // The glintstone beam lasts 6 ticks, with width 0.25 and reach 40.
            SelectedBeam.castForwardOnce(level, caster, Element.GLINT, amount, BEAM_TICKS,
                    profile, BEAM_WIDTH, REACH, !inert, start, direction);
            ReviewedIgnitionSounds.play(level, start, school, "launch");
        } else {
            GlintstonePebble.cast(level, caster, start, direction, amount, profile,
                    SkillFx.weaponSpearSpec(school, true));
        }
        if (!inert) {
            WeaponArtCoatings.apply(caster, school.name());
            // Element is read again after the coating is applied, because the coating can change
            // which finisher slash is played.
            Element finisher = Element.of(caster);
            if (finisher != Element.NONE && finisher != Element.FRENZY
                    && finisher != Element.VELVET)
                ElementalArts.slashLook(caster, finisher, 4);
        }
        return true;
    }
}

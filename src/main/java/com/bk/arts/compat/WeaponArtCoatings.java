/*
 * Decides when the caster's main-hand weapon gets a coating and remembers the last one applied per
 * caster. Player weapon arts use beforeCast and afterCast as a pair: the first snapshots stack,
 * animation generation, tick and school, and the second coats only if the accepted cast started a
 * new animation outside this mod's namespace in that tick with that stack. This mod's own clips go
 * through animationStarted. Both paths end in apply(), which maps a school to a kind with
 * coating(), skips repeats through APPLIED and leaves the coating itself to WeaponCoatingLink.
 */
package com.bk.arts.compat;

import com.bk.arts.art.ArtSkillSlot;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.vfx.effect.AnimationRelease;
import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.bk.arts.vfx.flight.School;

import java.util.Locale;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Coats the caster's weapon for player weapon arts and for this mod's own attack clips. */
public final class WeaponArtCoatings {
    private WeaponArtCoatings() {}

    /**
     * kind holds the coating kind returned by coating(), not the raw school name.
     */
    private record Applied(ItemStack weapon, long generation, String kind) {}

    /**
     * Built by beforeCast and consumed by afterCast; school may be null, in which case apply()
     * declines.
     */
    public record CastAttempt(ItemStack weapon, long generation, long tick, String school) {}

    /**
     * Last coating per caster; weak keys let the map drop entities nothing else references.
     */
    private static final WeakHashMap<LivingEntity, Applied> APPLIED = new WeakHashMap<>();

    /** Drops cached coating state. */
    public static void clear() {
        // Afterwards the next apply() for any caster calls WeaponCoatingLink again, even for an
        // unchanged weapon and generation.
        APPLIED.clear();
    }

    /** Captures the weapon, animation generation, tick and selected school before a weapon art is cast. */
    public static CastAttempt beforeCast(SkillContainer container, ServerPlayerPatch patch) {
        if (container.getSlot() != ArtSkillSlot.ART || !ArtCatalogue.isWeaponArt(container.getSkill())
                || ArtCatalogue.isLockedOwnMove(container.getSkill()) || patch == null) return null;
        LivingEntity caster = patch.getOriginal();
        if (caster == null || caster.m_9236_().f_46443_ || !caster.m_6084_()) return null;
        return new CastAttempt(caster.m_21205_(), AnimationRelease.generation(caster),
                caster.m_9236_().m_46467_(), selectedSchool(caster));
    }

    /** Coats only when the same weapon and tick saw a newer animation generation than the attempt. */
    public static void afterCast(CastAttempt attempt, ServerPlayerPatch patch, boolean accepted) {
        if (attempt == null || !accepted || patch == null) return;
        LivingEntity caster = patch.getOriginal();
        // The stack is compared by identity, so a swapped stack with equal contents stops the
        // coating, and the tick must match, so the animation had to start in the casting tick.
        // Example: attempt generation 4 with current 5 proceeds; current 4 means no new animation
        // started.
        if (caster == null || caster.m_21205_() != attempt.weapon()
                || caster.m_9236_().m_46467_() != attempt.tick() || attempt.generation() < 0
                || AnimationRelease.generation(caster) <= attempt.generation()) return;
        var player = patch.getAnimator().getPlayerFor(null);
        var animation = player == null ? null : player.getRealAnimation();
        if (player == null || player.isEmpty() || player.isEnd() || animation == null
                || !(animation.get() instanceof ActionAnimation)) return;
        // This mod's own clips are coated by animationStarted instead.
        if (animation.registryName() != null
                && "bks_weapon_arts".equals(animation.registryName().m_135827_())) return;
        apply(caster, attempt.school());
    }

    /** Coats the caster's weapon when one of this mod's clips starts, skipping end stages. */
    public static void animationStarted(Animator animator, AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null || animation.registryName() == null
                || !"bks_weapon_arts".equals(animation.registryName().m_135827_())) return;
        var player = animator.getPlayerFor(null);
        // The notification is ignored unless the player's real animation is the same accessor
        // object that just started.
        if (player == null || player.isEmpty() || player.isEnd() || player.getRealAnimation() != animation) return;
        LivingEntity caster = animator.getEntityPatch().getOriginal();
        if (caster == null || caster.m_9236_().f_46443_ || !caster.m_6084_()) return;
        String path = animation.registryName().m_135815_();
        // The clip id is the last path segment: "arts/slash_a" gives "slash_a", and a path with no
        // slash is used whole because lastIndexOf returns -1.
        String clipId = path.substring(path.lastIndexOf('/') + 1);
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        if (clip != null) {
            RosterTimeline.Art art = RosterAnimations.timeline().art(clip.skill());
            // A clip whose art or stage can't be found gets no stage and is coated; only a stage
            // whose role is "end" is skipped.
            RosterTimeline.Stage stage = art == null ? null
                    : art.stages().get(RosterAnimations.timeline().stageOf(clipId));
            if (stage != null && "end".equals(stage.role())) return;
        } else if (!(animation.get() instanceof AttackAnimation)) {
            // Uncatalogued clips are coated only when they are attack animations.
            return;
        }
        // Catalogued clips may force a school through RosterEffectBindings; when that returns
        // null, or the clip is uncatalogued, the caster's selected school is used.
        String forcedSchool = clip == null ? null : RosterEffectBindings.coatingSchool(clipId, caster);
        apply(caster, forcedSchool == null ? selectedSchool(caster) : forcedSchool);
    }

    private static String selectedSchool(LivingEntity caster) {
        School school = PiercingFang.school(caster, EffectStageConfig.SchoolChoice.NONE);
        return school == null ? null : school.name();
    }

    /** Maps school names to coating kinds. */
    public static String coating(String school) {
        // Matching is case-insensitive via Locale.ROOT, so "Storm" gives "lightning" and "MAGIC"
        // gives "gravity"; unknown names yield null, which makes apply() return false.
        if (school == null) return null;
        return switch (school.toLowerCase(Locale.ROOT)) {
            case "fire", "fiery" -> "fire";
            case "frost", "frosty" -> "frost";
            case "lightning", "storm" -> "lightning";
            case "holy" -> "holy";
            case "gravity", "magic" -> "gravity";
            case "dark", "sculk" -> "sculk";
            case "blood", "bloody" -> "blood";
            case "poison", "poisonous" -> "poison";
            case "death", "destined_death" -> "death";
            default -> null;
        };
    }

    /** Applies a coating once per caster, weapon instance and animation generation. */
    public static boolean apply(LivingEntity caster, String school) {
        String kind = coating(school);
        if (kind == null || caster == null || !caster.m_6084_() || caster.m_9236_().f_46443_) return false;
        long generation = AnimationRelease.generation(caster);
        if (generation < 0) return false;
        ItemStack weapon = caster.m_21205_();
        Applied previous = APPLIED.get(caster);
        // Repeat guard: the same stack object, generation and kind return true without calling the
        // link. Example: fire recorded at generation 7 returns at once; generation 8, a new stack
        // or frost at generation 7 coats again.
        if (previous != null && previous.weapon == weapon && previous.generation == generation
                && previous.kind.equals(kind)) return true;
        if (!WeaponCoatingLink.apply(caster, kind)) return false;
        // Recorded only after the link reports success, so a failed coating is retried on the next
        // call.
        APPLIED.put(caster, new Applied(weapon, generation, kind));
        return true;
    }
}

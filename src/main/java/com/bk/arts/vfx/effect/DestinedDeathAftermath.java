/*
 * Spawns a one-off damaging burst at a point along the caster's blade when the Destined Death clip
 * reaches its source event, then damages nearby targets in three four-tick stages. emit checks the
 * clip, the event and the caster, and allows one burst per level, caster, release generation and
 * preview flag through the static RELEASED map. It samples the weapon pose at the fixed effect's
 * start time, spawns the visual and the impact sound, and hands the Burst to EffectTicker. Each
 * Burst tick picks a stage from its age and clears its struck set when a stage begins, so a target
 * can be hit once per stage. The Burst removes its own map entry when it ends or is replaced, and
 * clear empties the map.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.DeathBuildupLink;
import com.bk.arts.vfx.ReviewedDeathSounds;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Detached burst left on the blade by a Destined Death release; damages in three expanding stages. */
public final class DestinedDeathAftermath {
    public static final String CLIP = "biped_weapon_skill_destined_death_attack1";
    /**
     * The three stages of four ticks cover ticks 0 to 11 of a burst's age; SOURCE_EVENT must match
     * both the caller's event and the clip effect looked up in emit.
     */
    public static final int SOURCE_EVENT = 40,
            STAGE_TICKS = 4, STAGES = 3;
    /** Fraction of the way from grip to tip where the burst is anchored. */
    public static final double ATTACHMENT_FRACTION = 0.3980491782712332,
            RADIUS = 4.0, INITIAL_RADIUS = 0.1;

    /**
     * Damage type looked up from the level's registry on every hit; both Destined Death classes
     * use the same id.
     */
    private static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_,
                    new ResourceLocation("bks_weapon_arts", "destined_death"));
    /**
     * Live bursts by key, shared by every level; entries are removed by the burst itself or by
     * clear.
     */
    private static final Map<Key, Burst> RELEASED = new HashMap<>();

    /**
     * The generation comes from AnimationRelease, so a new release of the same caster gets a new
     * key while repeats within one release collide; preview and real bursts are tracked
     * separately.
     */
    private record Key(ServerLevel level, UUID caster, long generation, boolean preview) {}
    private DestinedDeathAftermath() {}

    public static boolean emit(ServerLevel level, LivingEntity caster, String clipId,
            int sourceEvent, float damage, boolean preview) {
        // A wrong clip or event, a caster in another level, or a dead caster is a quiet no-op that
        // returns false rather than an error.
        if (!CLIP.equals(clipId) || sourceEvent != SOURCE_EVENT || level == null || caster == null
                || caster.m_9236_() != level || !caster.m_6084_()) return false;
        // Damage that is NaN, infinite or negative is rejected with an exception, but zero is
        // allowed and simply disables hits.
        if (!Float.isFinite(damage) || damage < 0F) throw new IllegalArgumentException("Invalid Death damage");
        // At most one burst per caster release.
        Key key = new Key(level, caster.m_20148_(), AnimationRelease.generation(caster), preview);
        if (RELEASED.containsKey(key)) return false;
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(CLIP);
        // The clip is expected to declare exactly this event as a dispatchable effect; if it
        // doesn't, orElseThrow fails the emit.
        RosterTimeline.Effect fixed = clip.effects().stream()
                .filter(effect -> effect.sourceEvent() == SOURCE_EVENT && effect.dispatchable(clip.duration()))
                .findFirst().orElseThrow();
        // The weapon pose is taken at the effect's scheduled start, not at the current animation
        // time, so the anchor matches the authored release frame.
        WeaponPathSample.Segment release = WeaponPathSample.sample(caster,
                RosterAnimations.byName(CLIP).get(), (float) fixed.start());
        // The anchor is about 40% of the way from grip to tip along the sampled blade.
        Vec3 at = release.grip().m_165921_(release.tip(), ATTACHMENT_FRACTION);
        // Preview bursts are stored with zero damage, so they show the visual but the tick never
        // calls hit.
        Burst burst = new Burst(key, caster, at, preview ? 0F : damage);
        // The key is registered before the visual and sound, so a second emit in the same release
        // returns false at the containsKey check.
        RELEASED.put(key, burst);
        // The visual is raised one block above the anchor and faces the caster's body yaw; arc
        // count and lifetime come from the shared SlashAftermath table.
        VfxEntity.of(level, at.m_82520_(0D, 1D, 0D), VfxStyle.DESTINED_DEATH_AFTERMATH)
                .radius(1F).extent(SlashAftermath.arcCount(SlashAftermath.Kind.DESTINED_DEATH)).frames(1)
                .yaw(caster.f_20883_).roll(0F).spin(0F)
                .lifetime(SlashAftermath.lifetime(SlashAftermath.Kind.DESTINED_DEATH)).intensity(1F).spawn();
        ReviewedDeathSounds.impact(level, at);
        EffectTicker.add(burst);
        return true;
    }

    /**
     * Drops every tracked burst; a burst still in EffectTicker then finds itself missing from the
     * map on its next tick and ends.
     */
    public static void clear() { RELEASED.clear(); }

    /** Radius grows from {@link #INITIAL_RADIUS} to {@link #RADIUS} over the first 0.06 seconds. */
    public static double radiusAt(double seconds) {
        // Linear growth clamped to [0, 1]: at 0.05 s it gives 0.1 + 3.9 × 0.8333 ≈ 3.35, and from
        // 0.06 s on it stays at 4.0.
        return INITIAL_RADIUS + (RADIUS - INITIAL_RADIUS)
                * Math.max(0D, Math.min(1D, seconds / 0.06D));
    }

    /** Stage index for a tick, or -1 outside the three stages. */
    public static int stageAtTick(int tick) {
        // Integer division maps ticks 0–3 to stage 0, 4–7 to 1 and 8–11 to 2; tick 12 and any
        // negative tick give -1.
        return tick < 0 || tick >= STAGE_TICKS * STAGES ? -1 : tick / STAGE_TICKS;
    }

    /**
     * One burst per key; its age counts server ticks handled by EffectTicker since it was added.
     */
    private static final class Burst implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final Vec3 at;
        final float damage;
        final AnimationRelease.Token released;
        final long bornAt;
        int age, lastSound;
        /**
         * UUIDs damaged in the current stage; canHit excludes them, and the list is cleared at
         * each stage start.
         */
        final Set<UUID> struck = new HashSet<>();
        /**
         * One combat profile per stage, indexed by stageAtTick.
         */
        private final EffectCombatProfile[] profiles = {
                EffectCombatProfile.named("destined_death_initial"),
                EffectCombatProfile.named("destined_death_middle"),
                EffectCombatProfile.named("destined_death_final")};

        Burst(Key key, LivingEntity caster, Vec3 at, float damage) {
            this.key = key;
            this.caster = caster;
            this.at = at;
            this.damage = damage;
            // Captures the caster's current release so later ticks can tell whether it was
            // cancelled.
            released = AnimationRelease.capture(caster);
            bornAt = key.level.m_46467_();
        }

        @Override public boolean tick() {
            // A caster that changed level, or a map entry replaced by another burst, ends this
            // one; remove(key, this) only deletes the entry if it is still this burst.
            if (caster.m_9236_() != key.level || RELEASED.get(key) != this) {
                RELEASED.remove(key, this);
                return true;
            }
            int stage = stageAtTick(age);
            if (stage >= 0) {
                // Age 0, 4 and 8 start a new stage, so a target hit in one stage can be hit again
                // in the next.
                if (age % STAGE_TICKS == 0) struck.clear();
                // The radius uses the tick's position inside its stage, (age % 4 + 1) / 20 s: 0.05
                // s gives ≈3.35, and 0.10, 0.15 and 0.20 s all give the full 4.0.
                if (damage > 0F) hit(profiles[stage], radiusAt((age % STAGE_TICKS + 1) / 20D));
            }
            // Stages finish at age 12, but the burst lives at least until age 25; after that it
            // ends once the release is cancelled, or at age 1,201 at the latest.
            if (++age > 24 && (released.cancelled() || age > 1_200)) {
                RELEASED.remove(key, this);
                return true;
            }
            return false;
        }

        /** Damages every eligible target whose box comes within the radius of the burst. */
        private void hit(EffectCombatProfile profile, double radius) {
            // A cube around the anchor gives the candidate search; the exact distance test
            // follows.
            AABB area = new AABB(at, at).m_82400_(radius);
            for (LivingEntity target : key.level.m_6443_(LivingEntity.class, area, this::canHit)) {
                // Distance is measured to the nearest point of the target's box, so large targets
                // are hit when any part is within range.
                Vec3 contact = closest(at, target.m_20191_());
                // Squared distances avoid a square root: with radius 4, a contact 4.5 away (20.25
                // > 16) is skipped.
                if (contact.m_82557_(at) > radius * radius) continue;
                // The direct entity is null and the caster is the cause, so the damage is
                // attributed to the caster without a projectile.
                DamageSource source = new DamageSource(key.level.m_9598_()
                        .m_175515_(Registries.f_268580_).m_246971_(DAMAGE), null, caster);
                profile.run(() -> {
                    // Only damage the target accepts counts: it then enters struck, receives the
                    // stage profile's hit and six points of Death buildup.
                    if (target.m_6469_(source, damage)) {
                        struck.add(target.m_20148_());
                        profile.hit(target, caster, at);
                        DeathBuildupLink.add(target, caster, 6F);
                    }
                });
            }
        }

        /**
         * Excludes the caster, dead targets and spectators, targets already struck this stage, and
         * allies either way round; between two players the caster's player-vs-player check must
         * pass.
         */
        private boolean canHit(LivingEntity target) {
            return target != caster && target.m_6084_() && !target.m_5833_()
                    && !struck.contains(target.m_20148_())
                    && !target.m_7307_(caster) && !caster.m_7307_(target)
                    && (!(caster instanceof Player player) || !(target instanceof Player other)
                            || player.m_7099_(other));
        }
    }

    /**
     * Clamps each coordinate of the point into the box, giving the box point nearest to it; a
     * point inside the box is returned unchanged.
     */
    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_)),
                Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_)));
    }
}

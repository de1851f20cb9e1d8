/*
 * Samples world positions from an entity's server-side Epic Fight pose: a main-hand weapon
 * grip-to-tip segment at a chosen time in a source animation, plus a chest point and a right-leg
 * point. The tip offset comes from WeaponDirection.verifiedTip, and failures in current and sample
 * go through WeaponDirection.unavailable, so callers catch the same Unavailable exception. sample
 * turns the requested animation time into a partial-tick fraction with frameFraction, and
 * fromTransform maps the joint origin and tip into world space. chest falls back to a fixed height
 * above the entity when no pose exists, while foot throws.
 */
package com.bk.arts.vfx.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Server-side weapon, chest and foot positions sampled from Epic Fight animation poses. */
public final class WeaponPathSample {
    private WeaponPathSample() {
    }

    /**
     * grip and tip are world positions; direction is the unit vector from grip to tip.
     */
    public record Segment(Vec3 grip, Vec3 tip, Vec3 direction) {
    }

    /**
     * Samples the running animation at its own elapsed time, which equals the interval's end, so
     * frameFraction returns 1 and the pose is the current tick's.
     */
    public static Segment current(LivingEntity caster) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getServerAnimator() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND),
                    new IllegalStateException("No current weapon pose"));
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            throw WeaponDirection.unavailable(WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND),
                    new IllegalStateException("No current weapon animation"));
        }
        return sample(caster, player.getRealAnimation().get(), player.getElapsedTime());
    }

    public static Segment sample(LivingEntity caster, StaticAnimation source, float sourceSeconds) {
        ResourceLocation item = WeaponDirection.itemKey(caster, InteractionHand.MAIN_HAND);
        try {
            // Rejects client levels, a null source and times outside 0 to the source's total time.
            if (caster.m_9236_().f_46443_ || source == null || !Float.isFinite(sourceSeconds)
                    || sourceSeconds < 0F || sourceSeconds > source.getTotalTime()) {
                throw new IllegalArgumentException("invalid server source animation sample");
            }
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
                throw new IllegalStateException("Epic Fight server pose unavailable");
            }
            AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
            // The running animation must still be the same source object and not a link animation;
            // otherwise the pose at sourceSeconds would not match the clip being played.
            if (player == null || player.getAnimation() == null || player.getRealAnimation() == null
                    || player.getRealAnimation().get() != source
                    || player.getAnimation().get().isLinkAnimation()) {
                throw new IllegalStateException("source animation changed or is transitioning");
            }
            // For example, prev 0.50, current 0.55 and sourceSeconds 0.525 give a partial of 0.5.
            float partial = frameFraction(sourceSeconds, player.getPrevElapsedTime(), player.getElapsedTime());
            Armature arm = patch.getArmature();
            // Only Tool_R is used, matching the main-hand tip taken below.
            Joint tool = arm.searchJointByName("Tool_R");
            if (tool == null || tool == Joint.EMPTY || tool == arm.rootJoint) {
                throw new IllegalStateException("main-hand Tool_R attachment unavailable");
            }
            Vec3 localTip = WeaponDirection.verifiedTip(patch, InteractionHand.MAIN_HAND);
            Pose pose = source.getPoseByTime(patch, sourceSeconds, partial);
            OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(partial));
            OpenMatrix4f transform = arm.getBoundTransformFor(pose, tool).mulFront(world);
            Vec3 previous = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld());
            // The entity position is blended from the old coordinates toward m_20182_() by the
            // same partial as the pose.
            Vec3 position = previous.m_165921_(caster.m_20182_(), partial);
            return fromTransform(transform, localTip, position);
        } catch (RuntimeException | LinkageError error) {
            throw WeaponDirection.unavailable(item, error);
        }
    }

    public static Vec3 chest(LivingEntity caster) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
            // Without a patch, armature, animator or running animation, it returns a point 0.9
            // above m_20182_().
            return caster.m_20182_().m_82520_(0D, 0.9D, 0D);
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        if (player == null || player.getRealAnimation() == null) {
            return caster.m_20182_().m_82520_(0D, 0.9D, 0D);
        }
        Armature arm = patch.getArmature();
        Joint joint = arm.searchJointByName("Chest");
        Pose pose = player.getRealAnimation().get().getPoseByTime(patch, player.getElapsedTime(), 1F);
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1F));
        OpenMatrix4f transform = arm.getBoundTransformFor(pose, joint).mulFront(world);
        return OpenMatrix4f.transform(transform, Vec3.f_82478_).m_82549_(caster.m_20182_());
    }

    /**
     * Unlike chest, it needs no server animator, since the pose comes from the given source and
     * time; the point is a fixed offset along Leg_R's local Y.
     */
    public static Vec3 foot(LivingEntity caster, StaticAnimation source, float seconds) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null) {
            throw new IllegalStateException("No stomp pose");
        }
        Armature arm = patch.getArmature();
        Joint leg = arm.searchJointByName("Leg_R");
        Pose pose = source.getPoseByTime(patch, seconds, 1F);
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1F));
        OpenMatrix4f transform = arm.getBoundTransformFor(pose, leg).mulFront(world);
        return OpenMatrix4f.transform(transform, new Vec3(0D, 0.38642088D, 0D)).m_82549_(caster.m_20182_());
    }

    public static float frameFraction(float sourceSeconds, float previous, float current) {
        if (!Float.isFinite(sourceSeconds) || !Float.isFinite(previous)
                || !Float.isFinite(current) || current < previous) {
            throw new IllegalArgumentException("invalid source animation interval");
        }
        // A zero-width interval returns 1, the current tick; otherwise the time is clamped, so 0.6
        // in 0.5..0.55 gives 2, clamped to 1.
        if (current - previous < 1E-7F) {
            return 1F;
        }
        return Math.max(0F, Math.min(1F, (sourceSeconds - previous) / (current - previous)));
    }

    public static Segment fromTransform(OpenMatrix4f transform, Vec3 localTip, Vec3 worldPosition) {
        // The transform's output is relative to the entity, so worldPosition is added to both
        // points at the end.
        Vec3 localGrip = OpenMatrix4f.transform(transform, Vec3.f_82478_);
        Vec3 blade = OpenMatrix4f.transform(transform, localTip);
        Vec3 delta = blade.m_82546_(localGrip);
        if (!finite(localGrip) || !finite(blade) || !finite(worldPosition)
                || !Double.isFinite(delta.m_82556_()) || delta.m_82556_() < 1E-10) {
            throw new IllegalArgumentException("invalid world weapon segment");
        }
        return new Segment(localGrip.m_82549_(worldPosition), blade.m_82549_(worldPosition), delta.m_82541_());
    }

    private static boolean finite(Vec3 vector) {
        // A null vector counts as not finite.
        return vector != null && Double.isFinite(vector.f_82479_) && Double.isFinite(vector.f_82480_)
                && Double.isFinite(vector.f_82481_);
    }
}

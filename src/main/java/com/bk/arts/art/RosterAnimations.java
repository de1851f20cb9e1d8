package com.bk.arts.art;

import com.bk.arts.client.EquippedTrailFallback;
import com.bk.arts.client.SourceChargeAudio;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.vfx.effect.DestinedDeathTrail;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.bk.arts.vfx.effect.SourceArtEffects;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;

/** The roster timeline and its clips as Epic Fight animations, each carrying the mod's clip events. */
public final class RosterAnimations {
    /**
     * Read from the bundled file at class load, so it is ready as early as RosterArtSkills needs it
     * during mod construction.
     */
    private static final RosterTimeline TIMELINE = RosterTimeline.read(RosterTimeline.bundled("roster_timeline.json"));
    /** Filled once by register; the same accessor object is handed out every time. */
    private static final Map<String, AnimationManager.AnimationAccessor<? extends StaticAnimation>> CLIPS = new HashMap<>();

    private RosterAnimations() {}

    public static RosterTimeline timeline() {
        return TIMELINE;
    }

    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> byName(String clipId) {
        return CLIPS.get(clipId);
    }

    /** The animation a roster stage plays, or null when the art or stage is unknown. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> stage(String artId, String stageKey) {
        RosterTimeline.Clip clip = TIMELINE.stage(artId, stageKey);
        return clip == null ? null : byName(clip.id());
    }

    /** Mod-bus listener: registers every clip under bks_weapon_arts:<clip path>. */
    public static void register(AnimationManager.AnimationRegistryEvent event) {
        event.newBuilder("bks_weapon_arts", builder -> {
            for (RosterTimeline.Clip clip : TIMELINE.clips()) {
                CLIPS.put(clip.id(), builder.<ActionAnimation>nextAccessor(clip.path(), accessor -> build(clip, accessor)));
            }
        });
    }

    /**
     * Clips with attack phases are attack animations, which hit with the weapon in each phase from
     * its pre-delay to its contact time. The convert time is the clip's transition,
     * which RosterArtSkill's grace period expects.
     */
    private static ActionAnimation build(RosterTimeline.Clip clip,
            AnimationManager.AnimationAccessor<ActionAnimation> accessor) {
        ActionAnimation animation = clip.phases().isEmpty()
                ? new ActionAnimation((float) clip.transition(), false, (float) clip.duration(), accessor, Armatures.BIPED)
                : new AttackAnimation((float) clip.transition(), false, (float) clip.duration(), accessor, Armatures.BIPED,
                        clip.phases().stream().map(phase -> new AttackAnimation.Phase((float) phase.preDelay(),
                                (float) phase.contact())).toArray(AttackAnimation.Phase[]::new));
        String id = clip.id();
        // Every dispatchable effect gets its event. Whether anything is bound is asked when it
        // fires, because the selections load at server start and can be reloaded.
        for (RosterTimeline.Effect effect : clip.effects()) {
            if (!effect.dispatchable(clip.duration())) continue;
            animation.addEvents(AnimationEvent.InTimeEvent.create((float) effect.start(), (patch, self, args) -> {
                if (RosterEffectBindings.bound(id, effect.sourceEvent())) RosterEffectBindings.dispatch(id, effect, patch);
            }, AnimationEvent.Side.SERVER));
        }
        // An event carried in from the previous clip starts before this one, so it is delivered
        // as the clip begins (the early Frost Stomp at event 8).
        for (RosterTimeline.Transition edge : clip.incomingTransitions()) {
            if (!SourceArtEffects.incoming(clip, edge.sourceEvent())) continue;
            RosterTimeline.Effect carried = new RosterTimeline.Effect(edge.sourceEvent(), 0.0D, edge.end());
            animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_BEGIN_EVENTS,
                    AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, self, args) -> {
                        if (RosterEffectBindings.bound(id, carried.sourceEvent()))
                            RosterEffectBindings.dispatch(id, carried, patch);
                    }, AnimationEvent.Side.SERVER));
        }
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_BEGIN_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, self, args) ->
                        WeaponArtCoatings.animationStarted(patch.getAnimator(), accessor), AnimationEvent.Side.SERVER));
        // The end event's parameter is TRUE when the clip ran to its end, FALSE when replaced.
        animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
                AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, self, args) ->
                        RosterArtSkill.animationEnded(id, patch, Boolean.TRUE.equals(args.first())),
                        AnimationEvent.Side.SERVER));
        DestinedDeathTrail.attach(animation, id);
        SourceChargeAudio.attach(animation, id);
        // The art clips play with whatever weapon carries the stamp, so their trails take its look.
        if (FMLEnvironment.dist == Dist.CLIENT) EquippedTrailFallback.mark(animation);
        return animation;
    }
}

package com.bk.arts.vfx.effect;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// Animation releases read from the server animator's state, with no hook into Epic Fight.
///
/// A generation counts the animations an entity has begun. It is sampled whenever anyone asks:
/// a different real animation, a fresh transition into one, or the same clip's clock running
/// backwards (a replay) starts the next generation. Reads happen synchronously, so a press that
/// plays a clip is seen by the very next read (ArtSpellInputs compares before and after).
public final class AnimationRelease {
    /** Weak keys let entities go; synchronised because cancelledSnapshot may run on any thread. */
    private static final Map<LivingEntity, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private static final class State {
        long generation;
        Object real, shown;
        float elapsed;
        boolean idle;
    }

    private AnimationRelease() {}

    /** The entity's current generation, or -1 with no Epic Fight animator (or on a client). */
    public static long generation(LivingEntity entity) {
        State state = sample(entity);
        return state == null ? -1L : state.generation;
    }

    /** A handle on the release playing now. With nothing playing it is cancelled from the start. */
    public static Token capture(LivingEntity entity) {
        State state = sample(entity);
        return state == null || state.idle ? new Token(entity, -1L, 0.0F)
                : new Token(entity, state.generation, state.elapsed);
    }

    private static State sample(LivingEntity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return null;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        AnimationPlayer player = patch == null || patch.getAnimator() == null ? null
                : patch.getAnimator().getPlayerFor(null);
        if (player == null) return null;
        Object real = player.getRealAnimation(), shown = player.getAnimation();
        float elapsed = player.getElapsedTime();
        synchronized (STATES) {
            State state = STATES.computeIfAbsent(entity, ignored -> new State());
            // A link into the same real clip is a new start; the link handing over to that clip
            // (shown becomes real) is not. The 1e-4 s tolerance absorbs float noise.
            if (real != state.real || shown != state.shown && shown != real
                    || shown == state.shown && elapsed < state.elapsed - 1.0E-4F) state.generation++;
            state.real = real;
            state.shown = shown;
            state.elapsed = elapsed;
            state.idle = player.isEmpty() || player.isEnd();
            return state;
        }
    }

    /// The release current at capture: its entity, generation and animation time. It is over once
    /// the generation moves on, the animation ends or stops, or the entity dies; that is latched.
    public static final class Token {
        private final LivingEntity entity;
        private final long generation;
        private final float start;
        private volatile boolean over;
        private int elapsed;

        private Token(LivingEntity entity, long generation, float start) {
            this.entity = entity;
            this.generation = generation;
            this.start = start;
            this.over = generation < 0;
        }

        public boolean cancelled() {
            if (over) return true;
            State state = sample(entity);
            if (state == null || state.generation != generation || state.idle || !entity.m_6084_()
                    || entity.m_213877_()) over = true;
            // Whole ticks of animation time since capture: captured at 0.40 s and now at 0.55 s
            // gives 3. A stalled or slowed clock stalls or repeats the count.
            else elapsed = Math.max(elapsed, (int) Math.floor((state.elapsed - start) * 20.0F + 1.0E-3F));
            return over;
        }

        /** Same answer without sampling the animator or latching, for read-only paths. */
        public boolean cancelledSnapshot() {
            if (over || !entity.m_6084_() || entity.m_213877_()) return true;
            State state = STATES.get(entity);
            return state == null || state.generation != generation || state.idle;
        }

        /** Animation ticks since capture; frozen at its last value once cancelled. */
        public int elapsedTicks() {
            cancelled();
            return elapsed;
        }

        public boolean ready(int ticks) {
            return elapsedTicks() >= ticks;
        }
    }
}

// Stand-in for Epic Fight's AnimationEvent: a callback an animation fires at a time, each tick, at its begin or its end.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent<EVENT extends AnimationEvent.Event<?>, T extends AnimationEvent<EVENT, T>> {
    protected final EVENT event;
    protected final Side side;

    protected AnimationEvent(EVENT event, Side side) {
        this.event = event;
        this.side = side;
    }

    /// Whether the event is due between two elapsed times of a clip; a plain event is due every tick.
    public boolean due(float prevElapsed, float elapsed, float totalTime) {
        return true;
    }

    /// Fires on the patch's side only; first is what AnimationParameters.first() gives the callback.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fire(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> animation, Object first) {
        if (side.fires(patch.isLogicalClient())) {
            ((Event) event).fire(patch, animation, new AnimationParameters<>(first));
        }
    }

    @FunctionalInterface
    public interface Event<A> {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, AnimationParameters<A> params);
    }

    /// An event with one parameter, e.g. the natural-end flag of ON_END_EVENTS.
    @FunctionalInterface
    public interface E1<A> extends Event<A> {
    }

    public static class InTimeEvent<E extends Event<?>> extends AnimationEvent<E, InTimeEvent<E>> {
        private final float time;

        private InTimeEvent(float time, E event, Side side) {
            super(event, side);
            this.time = time;
        }

        public static <E extends Event<?>> InTimeEvent<E> create(float time, E event, Side side) {
            return new InTimeEvent<>(time, event, side);
        }

        /// Due on the tick that passes its time: 0.2 s is due on the tick from 0.2 to 0.25 s. A time
        /// at the clip's very end is due on its last tick.
        @Override
        public boolean due(float prevElapsed, float elapsed, float totalTime) {
            return time >= prevElapsed && (time < elapsed || elapsed >= totalTime && time <= totalTime);
        }
    }

    public static class SimpleEvent<E extends Event<?>> extends AnimationEvent<E, SimpleEvent<E>> {
        private SimpleEvent(E event, Side side) {
            super(event, side);
        }

        public static <E extends Event<?>> SimpleEvent<E> create(E event, Side side) {
            return new SimpleEvent<>(event, side);
        }
    }

    public enum Side {
        CLIENT, SERVER;

        boolean fires(boolean clientSide) {
            return (this == CLIENT) == clientSide;
        }
    }
}

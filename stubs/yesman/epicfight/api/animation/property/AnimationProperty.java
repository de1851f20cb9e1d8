// Stand-in for Epic Fight's AnimationProperty: keys of an animation's properties.
package yesman.epicfight.api.animation.property;

import java.util.List;
import yesman.epicfight.api.animation.property.AnimationEvent.SimpleEvent;

public class AnimationProperty<T> {
    public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
        /// Fired when the clip starts playing.
        public static final StaticAnimationProperty<List<SimpleEvent<?>>> ON_BEGIN_EVENTS = new StaticAnimationProperty<>();
        /// Fired when the clip stops: first() is TRUE at its natural end, FALSE when it was replaced.
        public static final StaticAnimationProperty<List<SimpleEvent<?>>> ON_END_EVENTS = new StaticAnimationProperty<>();
    }
}

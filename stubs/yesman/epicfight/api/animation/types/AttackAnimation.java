// Stand-in for Epic Fight's AttackAnimation: an action clip that attacks with the main hand.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.model.Armature;

public class AttackAnimation extends ActionAnimation {
    public AttackAnimation(float convertTime, boolean repeat, float totalTime,
                           AnimationAccessor<? extends StaticAnimation> accessor, Armature armature) {
        super(convertTime, repeat, totalTime, accessor, armature);
    }
}

// Stand-in for Epic Fight's ActionAnimation: a clip that drives the entity's action.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
    public ActionAnimation(float convertTime, boolean repeat, float totalTime,
                           AnimationAccessor<? extends StaticAnimation> accessor, Armature armature) {
        super(convertTime, repeat, totalTime, accessor, armature);
    }
}

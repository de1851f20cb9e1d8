// Stand-in for Epic Fight's AnimationPlayer: the clock of the clip playing on a layer.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;

public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> play = Animations.EMPTY_ANIMATION;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean isEnd;

    void setPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        play = animation;
        elapsedTime = prevElapsedTime = 0F;
        isEnd = false;
    }

    /// One tick is 0.05 s. A clip stops at its total time, or wraps round when it repeats.
    void tick() {
        float total = play.get().getTotalTime();
        prevElapsedTime = elapsedTime;
        elapsedTime += 0.05F;
        if (elapsedTime >= total) {
            if (play.get().isRepeat() && total > 0F) {
                elapsedTime -= total;
            } else {
                elapsedTime = total;
                isEnd = true;
            }
        }
    }

    /// No transition links play here, so this is always the real animation.
    public AssetAccessor<? extends DynamicAnimation> getAnimation() { return play; }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() { return play; }

    public float getElapsedTime() { return elapsedTime; }

    public float getPrevElapsedTime() { return prevElapsedTime; }

    public boolean isEnd() { return isEnd; }

    public boolean isEmpty() { return play.get() == Animations.EMPTY_ANIMATION; }
}

// Stand-in for Epic Fight's Animator: plays one clip at a time on the base layer and fires its events.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// A client copy's patch uses this class as it is; a server patch uses ServerAnimator.
public class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    private final AnimationPlayer player = new AnimationPlayer();
    /// Whom each phase of the playing clip has hit; a new clip starts with none.
    private final Map<AttackAnimation.Phase, Set<LivingEntity>> struck = new HashMap<>();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public LivingEntityPatch<?> getEntityPatch() { return entitypatch; }

    /// There is only the base layer, so every animation (and null) maps to its player.
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) { return player; }

    /// Starts the clip at once. A clip still running ends first, its end events given FALSE; the new
    /// clip is on the player before its begin events fire.
    public void playAnimation(AssetAccessor<? extends StaticAnimation> next, float transitionTimeModifier) {
        AssetAccessor<? extends StaticAnimation> old = player.getRealAnimation();
        if (!player.isEmpty() && !player.isEnd()) {
            old.get().fireEvents(StaticAnimationProperty.ON_END_EVENTS, entitypatch, old, Boolean.FALSE);
        }
        player.setPlayAnimation(next);
        struck.clear();
        next.get().fireEvents(StaticAnimationProperty.ON_BEGIN_EVENTS, entitypatch, next, null);
    }

    /// One tick: the clock moves on, a server-side attack clip hits in its phases, the events passed
    /// on the way fire, and a clip that reached its end gives way to the empty animation, then
    /// fires its end events with TRUE.
    public void tick() {
        if (player.isEmpty()) {
            return;
        }
        AssetAccessor<? extends StaticAnimation> playing = player.getRealAnimation();
        player.tick();
        if (playing.get() instanceof AttackAnimation attack && !entitypatch.isLogicalClient())
            attack.attackTick(entitypatch, (AnimationAccessor<? extends StaticAnimation>) playing,
                    player.getPrevElapsedTime(), player.getElapsedTime(), struck);
        playing.get().fireTickEvents(entitypatch, playing, player.getPrevElapsedTime(), player.getElapsedTime());
        // An event may have started another clip; that one is left alone.
        if (player.getRealAnimation() == playing && player.isEnd()) {
            player.setPlayAnimation(Animations.EMPTY_ANIMATION);
            playing.get().fireEvents(StaticAnimationProperty.ON_END_EVENTS, entitypatch, playing, Boolean.TRUE);
        }
    }

    /// The pose at the partial tick between the previous and current elapsed time.
    public Pose getPose(float partialTicks) {
        float time = player.getPrevElapsedTime() + (player.getElapsedTime() - player.getPrevElapsedTime()) * partialTicks;
        return player.getRealAnimation().get().getPoseByTime(entitypatch, time, partialTicks);
    }
}

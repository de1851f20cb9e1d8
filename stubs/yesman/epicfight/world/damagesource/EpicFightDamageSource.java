// Stand-in for Epic Fight's EpicFightDamageSource: damage dealt by an animation.
package yesman.epicfight.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Holds only the animation beyond a plain DamageSource, unlike Epic Fight's class, which also
 * carries values such as stun type and impact.
 */
public class EpicFightDamageSource extends DamageSource {
    private final AnimationAccessor<? extends StaticAnimation> animation;

    public EpicFightDamageSource(Holder<DamageType> type, Entity direct, Entity causing,
                                 AnimationAccessor<? extends StaticAnimation> animation) {
        super(type, direct, causing);
        this.animation = animation;
    }

    public AnimationAccessor<? extends StaticAnimation> getAnimation() { return animation; }
}

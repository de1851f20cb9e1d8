// Stand-in for Epic Fight's Animations: the built-in empty animation.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.DirectStaticAnimation;

public class Animations {
    /// Played when nothing else is: no time, no events, the bind pose.
    public static final DirectStaticAnimation EMPTY_ANIMATION =
            new DirectStaticAnimation(0F, false, 0F, new ResourceLocation("epicfight", "empty"), Armatures.BIPED);
}

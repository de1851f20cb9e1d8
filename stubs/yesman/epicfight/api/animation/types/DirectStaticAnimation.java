// Stand-in for Epic Fight's DirectStaticAnimation: a static animation that is its own accessor.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.model.Armature;

public class DirectStaticAnimation extends StaticAnimation implements AnimationAccessor<DirectStaticAnimation> {
    private final ResourceLocation registryName;

    public DirectStaticAnimation(float convertTime, boolean repeat, float totalTime, ResourceLocation registryName, Armature armature) {
        super(convertTime, repeat, totalTime, null, armature);
        this.registryName = registryName;
    }

    @Override public DirectStaticAnimation get() { return this; }

    @Override public ResourceLocation registryName() { return registryName; }

    @Override public ResourceLocation getRegistryName() { return registryName; }
}

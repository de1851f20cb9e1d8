// Stand-in for Epic Fight's AnimationManager: animation registration and accessors.
package yesman.epicfight.api.animation;

import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationManager {
    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
    }

    /// Mod-bus event: each mod builds its animations here, once per game.
    public static class AnimationRegistryEvent extends Event {
        public void newBuilder(String modid, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(modid));
        }
    }

    public static class AnimationBuilder {
        private final String modid;

        AnimationBuilder(String modid) {
            this.modid = modid;
        }

        /// The accessor exists before its animation, so the factory can hand it to the constructor.
        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            Accessor<A> accessor = new Accessor<>(new ResourceLocation(modid, path));
            accessor.animation = factory.apply(accessor);
            return accessor;
        }
    }

    private static final class Accessor<A extends DynamicAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation name;
        private A animation;

        Accessor(ResourceLocation name) {
            this.name = name;
        }

        @Override public A get() { return animation; }

        @Override public ResourceLocation registryName() { return name; }
    }
}

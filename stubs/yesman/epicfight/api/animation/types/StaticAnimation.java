// Stand-in for Epic Fight's StaticAnimation: a registered clip carrying its events.
package yesman.epicfight.api.animation.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
    private final AnimationAccessor<? extends StaticAnimation> accessor;
    private final List<AnimationEvent<?, ?>> tickEvents = new ArrayList<>();
    private final Map<StaticAnimationProperty<?>, List<AnimationEvent<?, ?>>> events = new HashMap<>();

    /// The armature is not kept: every patch here poses the biped one.
    public StaticAnimation(float convertTime, boolean repeat, float totalTime,
                           AnimationAccessor<? extends StaticAnimation> accessor, Armature armature) {
        super(convertTime, repeat, totalTime);
        this.accessor = accessor;
    }

    @Override
    public ResourceLocation getRegistryName() { return accessor.registryName(); }

    @SuppressWarnings("unchecked")
    public <A extends StaticAnimation> A addEvents(AnimationEvent<?, ?>... events) {
        tickEvents.addAll(List.of(events));
        return (A) this;
    }

    @SuppressWarnings("unchecked")
    public final <A extends StaticAnimation> A addEvents(StaticAnimationProperty<?> key, AnimationEvent<?, ?>... events) {
        this.events.computeIfAbsent(key, k -> new ArrayList<>()).addAll(List.of(events));
        return (A) this;
    }

    /// Fires the tick events due between the two elapsed times.
    public void fireTickEvents(LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> self, float prev, float elapsed) {
        for (AnimationEvent<?, ?> event : List.copyOf(tickEvents)) {
            if (event.due(prev, elapsed, getTotalTime())) {
                event.fire(patch, self, null);
            }
        }
    }

    /// Fires the events kept under ON_BEGIN_EVENTS or ON_END_EVENTS.
    public void fireEvents(StaticAnimationProperty<?> key, LivingEntityPatch<?> patch, AssetAccessor<? extends StaticAnimation> self, Object first) {
        for (AnimationEvent<?, ?> event : List.copyOf(events.getOrDefault(key, List.of()))) {
            event.fire(patch, self, first);
        }
    }
}

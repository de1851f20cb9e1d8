// Stand-in for the Epic Fight poise add-on's AnimationPoiseBonuses API, which the mod reaches by reflection.
package com.epicfightaddon.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class AnimationPoiseBonuses {
    private static final Map<ResourceLocation, Function<LivingEntity, ?>> EXACT = new LinkedHashMap<>();

    /// A provider answers the bonus that applies to an entity right now, or null.
    public static void registerExactContext(ResourceLocation id, Function<LivingEntity, ?> provider) {
        EXACT.put(id, provider);
    }

    /// The bonuses the registered providers give the entity now.
    public static List<Bonus> exactContexts(LivingEntity entity) {
        List<Bonus> bonuses = new ArrayList<>();
        for (Function<LivingEntity, ?> provider : EXACT.values()) {
            if (provider.apply(entity) instanceof Bonus bonus) {
                bonuses.add(bonus);
            }
        }
        return bonuses;
    }

    public record Bonus(double extraPoise, boolean hyperArmor) {
    }
}

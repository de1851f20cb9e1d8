// Stand-in for the Epic Fight poise add-on's StanceAttackMultipliers API, which the mod reaches by reflection.
package com.epicfightaddon.api;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class StanceAttackMultipliers {
    private static final Map<ResourceLocation, Double> MULTIPLIERS = new HashMap<>();

    public static void registerMultiplier(ResourceLocation animation, double multiplier) {
        MULTIPLIERS.put(animation, multiplier);
    }

    /// The multiplier of an animation's attacks: 1 unless registered.
    public static double multiplier(ResourceLocation animation) { return MULTIPLIERS.getOrDefault(animation, 1D); }
}

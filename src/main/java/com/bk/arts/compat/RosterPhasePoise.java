/*
 * Registers a per-phase outgoing multiplier with two external registries, StanceAttackMultipliers
 * and PoiseAttackMultipliers, both reached through reflection. It walks every phase entry in the
 * bundled melee selections and builds an id from the clip's path and the phase's source event. A
 * clip path "axe/slam" with source event 2 gives bks_weapon_arts:axe/slam/phase_2.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterMeleeSelections;
import com.bk.arts.art.RosterTimeline;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

/**
 * Hands the Poise addon each reviewed weapon phase's outgoing multiplier under
 * bks_weapon_arts:<clip path>/phase_<source event>. RosterProtection registers whole clips only
 * when all their phases agree; this covers the phases of every clip.
 */
public final class RosterPhasePoise {
    private RosterPhasePoise() {}

    public static void register() {
        try {
            ClassLoader loader = RosterPhasePoise.class.getClassLoader();
            // Both methods are resolved before the loop, so if either class is missing, no phase
            // is registered.
            Method poise = Class.forName("com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            Method stance = Class.forName("com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            RosterTimeline timeline = RosterAnimations.timeline();
            for (var entry : RosterMeleeSelections.bundled(timeline).all().entrySet()) {
                ResourceLocation id = new ResourceLocation("bks_weapon_arts", timeline.clip(entry.getKey().clip()).path()
                        + "/phase_" + entry.getKey().sourceEvent());
                stance.invoke(null, id, entry.getValue().outgoingStanceMultiplier());
                // Poise receives the same outgoing stance multiplier as stance, after stance has
                // already been called.
                poise.invoke(null, id, entry.getValue().outgoingStanceMultiplier());
            }
        } catch (ReflectiveOperationException | LinkageError failure) {
            // A failure partway through the loop stops there, and phases registered before it stay
            // registered.
            BKWeaponArts.LOGGER.warn("Per-phase poise multipliers unavailable; whole-clip values only", failure);
        }
    }
}

/*
 * Resolves the bundled reviewed protection profile for an entity's current animation and, when the
 * epicfight_poise mod is loaded, passes it and per-clip melee multipliers to that mod's API
 * through reflection. register() runs once: it registers bonus() as an exact-context provider,
 * then registerOutgoing() pushes uniform stance and poise multipliers. active() feeds both
 * hyperArmor() and bonus(). Static flags latch failures, so after the first error the affected
 * path keeps returning null or doing nothing for the rest of the run.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterMeleeSelections;
import com.bk.arts.art.RosterProtectionProfiles;
import com.bk.arts.art.RosterTimeline;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Reviewed protection windows plus the reviewed melee stance and poise multipliers for each source selection. */
public final class RosterProtection {
    /**
     * Holder class, so the bundled profiles load on first use of VALUE rather than when
     * RosterProtection itself is initialised.
     */
    private static final class Profiles {
        static final RosterProtectionProfiles VALUE = RosterProtectionProfiles.bundled();
    }

    private static boolean registered;
    private static boolean disabled;
    /**
     * Set by the first exception in active(); from then on active(), hyperArmor() and bonus() see
     * no profile.
     */
    private static boolean profileResolutionDisabled;
    /**
     * Stays null until register() finds the Bonus constructor, and is reset to null by disable().
     */
    private static Constructor<?> bonusConstructor;

    private RosterProtection() {}

    /**
     * Reads the animation from getPlayerFor(null), then looks up its full registry name and
     * elapsed time in the bundled profiles; null means no window is active or resolution was
     * turned off.
     */
    public static RosterProtectionProfiles.Protection active(LivingEntityPatch<?> patch) {
        if (profileResolutionDisabled || patch == null) return null;
        try {
            if (patch.getAnimator() == null) return null;
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return null;
            AssetAccessor<? extends DynamicAnimation> animation = player.getAnimation();
            if (animation == null || animation.get() == null
                    || animation.get().getRegistryName() == null) return null;
            return Profiles.VALUE.active(animation.get().getRegistryName().toString(),
                    player.getElapsedTime());
        } catch (RuntimeException | LinkageError failure) {
            profileResolutionDisabled = true;
            BKWeaponArts.LOGGER.warn("Reviewed protection profile resolution failed; source windows disabled",
                    failure);
            return null;
        }
    }

    public static boolean hyperArmor(LivingEntityPatch<?> patch) {
        var profile = active(patch);
        return profile != null && profile.hyperArmor();
    }

    public static void register() {
        // If the mod is absent, registered stays false, so a later call checks again.
        if (registered || !ModList.get().isLoaded("epicfight_poise")) return;
        // Marked before the reflective work so a failure, which disables the bridge, is not
        // retried.
        registered = true;
        RosterPhasePoise.register();
        try {
            ClassLoader loader = RosterProtection.class.getClassLoader();
            Class<?> api = Class.forName("com.epicfightaddon.api.AnimationPoiseBonuses", false, loader);
            Class<?> bonus = Class.forName(
                    "com.epicfightaddon.api.AnimationPoiseBonuses$Bonus", false, loader);
            Method register = api.getMethod("registerExactContext", ResourceLocation.class, Function.class);
            // Only checks that exactContexts exists; a missing method throws NoSuchMethodException
            // and disables the bridge before the provider is registered.
            api.getMethod("exactContexts", LivingEntity.class);
            bonusConstructor = bonus.getConstructor(double.class, boolean.class);
            Function<LivingEntity, Object> provider = RosterProtection::bonus;
            register.invoke(null, new ResourceLocation("bks_weapon_arts", "reviewed_protection"), provider);
            // Runs only after the provider registered; its own failures are logged separately and
            // leave the bonus provider working.
            registerOutgoing();
        } catch (ReflectiveOperationException | LinkageError failure) {
            disable(failure);
        }
    }

    /**
     * Provider called by the poise API with an entity; returns null when disabled, on a null
     * entity, when m_9236_().f_46443_ is set or when no window is active, otherwise a Bonus built
     * from extraPoise and hyperArmor.
     */
    private static Object bonus(LivingEntity entity) {
        if (disabled || entity == null || entity.m_9236_().f_46443_) return null;
        try {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            var profile = active(patch);
            return profile == null ? null : bonusConstructor.newInstance(profile.extraPoise(), profile.hyperArmor());
        } catch (ReflectiveOperationException | LinkageError failure) {
            disable(failure);
            return null;
        }
    }

    /**
     * Warns only on the first failure; later calls just keep the flag set and the constructor
     * cleared.
     */
    private static void disable(Throwable failure) {
        if (!disabled) BKWeaponArts.LOGGER.warn(
                "Reviewed source armor windows need the exact-window Poise API; protection omitted, no whole-clip fallback",
                failure);
        disabled = true;
        bonusConstructor = null;
    }

    /**
     * A clip is registered only when every weapon contact phase has a selection with exactly the
     * same outgoing stance multiplier. Example: phases A and B both at 1.5 register the clip path
     * at 1.5; if B is 1.2 or has no selection the clip is left out. A clip with no contact phases
     * passes allMatch and gets the entry's multiplier.
     */
    private static void registerOutgoing() {
        try {
            RosterTimeline timeline = RosterAnimations.timeline();
            var completeClips = new LinkedHashMap<String, Double>();
            var selections = RosterMeleeSelections.bundled(timeline).all();
            for (var entry : selections.entrySet()) {
                RosterTimeline.Clip clip = timeline.clip(entry.getKey().clip());
                var contacts = RosterMeleeSelections.weaponPhases(clip);
                double multiplier = entry.getValue().outgoingStanceMultiplier();
                boolean same = contacts.stream().allMatch(phase -> {
                    var choice = selections.get(new RosterMeleeSelections.Key(clip.id(), phase.sourceEvent()));
                    return choice != null && choice.outgoingStanceMultiplier() == multiplier;
                });
                if (same) completeClips.put(clip.path(), multiplier);
            }
            ClassLoader loader = RosterProtection.class.getClassLoader();
            Method poise = Class.forName("com.epicfightaddon.api.PoiseAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            Method stance = Class.forName("com.epicfightaddon.api.StanceAttackMultipliers", false, loader)
                    .getMethod("registerMultiplier", ResourceLocation.class, double.class);
            for (var entry : completeClips.entrySet()) {
                // The same id and multiplier go to both the stance and the poise registries.
                ResourceLocation id = new ResourceLocation("bks_weapon_arts", entry.getKey());
                stance.invoke(null, id, entry.getValue());
                poise.invoke(null, id, entry.getValue());
            }
        } catch (ReflectiveOperationException | LinkageError failure) {
            BKWeaponArts.LOGGER.warn("Reviewed melee stance/poise multipliers unavailable; normal weapon values retained",
                    failure);
        }
    }
}

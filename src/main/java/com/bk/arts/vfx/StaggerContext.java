package com.bk.arts.vfx;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;

/// The stagger reaction in force while effect code runs. EffectCombatProfile.run installs its
/// reaction for the cast; effects that hit later (beams, paths) capture it once and replay it
/// around every hit.
public final class StaggerContext {
    /** Empty outside any profile: hits then take VfxPoise's default reaction. */
    private static final ThreadLocal<String> CURRENT = ThreadLocal.withInitial(() -> "");

    private StaggerContext() {}

    /** The context the caster's current cast runs under. */
    public static String capture(LivingEntity caster) {
        return CURRENT.get();
    }

    /** Runs body under context and restores the outer one, so nested profiles unwind correctly. */
    public static <T> T with(String context, Supplier<T> body) {
        String outer = CURRENT.get();
        CURRENT.set(context == null ? "" : context);
        try {
            return body.get();
        } finally {
            CURRENT.set(outer);
        }
    }
}

/*
 * Adds "death" status buildup to a target by calling a static add(LivingEntity, LivingEntity,
 * String, float) method that is found by class name at run time. The method is looked up on first
 * use and kept in a shared field. A failed lookup or a failed call leaves that field null, so
 * buildup is skipped for the rest of the session.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;

/** Reflective bridge to the status-buildup API: Destined Death hits build up "death" on the target. */
public final class DeathBuildupLink {
    private DeathBuildupLink() {}

    private static boolean checked;
    private static Method add;

    private static void probe() {
        if (checked) return;
        // Set before the lookup, so a failed lookup is never retried.
        checked = true;
        try {
            // Passing false loads the class without running its static initializer.
            Class<?> api = Class.forName("com.statusbuildup.api.StatusBuildup", false,
                    DeathBuildupLink.class.getClassLoader());
            add = api.getMethod("add", LivingEntity.class, LivingEntity.class, String.class, float.class);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            add = null;
            BKWeaponArts.LOGGER.warn("Status buildup API unavailable; death buildup skipped", unavailable);
        }
    }

    /** Server side only. Never throws: it runs inside a combat profile. */
    public static void add(LivingEntity target, LivingEntity source, float amount) {
        // Returning here keeps a null target or the excluded side from ever triggering the class
        // lookup.
        if (target == null || target.m_9236_().f_46443_) return;
        probe();
        if (add == null) return;
        try {
            add.invoke(null, target, source, "death", amount);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            // A throw from inside the API arrives as InvocationTargetException, a
            // ReflectiveOperationException, so it also disables the bridge.
            add = null;
            BKWeaponArts.LOGGER.warn("Death buildup bridge disabled after API failure", unavailable);
        }
    }
}

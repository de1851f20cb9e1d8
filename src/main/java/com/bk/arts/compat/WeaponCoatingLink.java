/*
 * Finds a static apply(ItemStack, String, long) on an external coating class once by reflection
 * and calls it with the caster's main-hand stack, the kind with "dark" rewritten to "sculk", and
 * the world's m_46467_ value; only a Boolean.TRUE result counts as success.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Reflective bridge to the Armaments weapon coating API. */
public final class WeaponCoatingLink {
    private WeaponCoatingLink() {}

    /**
     * Set before the lookup, so a missing class is looked up and logged only once.
     */
    private static boolean checked;
    private static Method apply;

    private static void probe() {
        if (checked) return;
        checked = true;
        try {
            Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
                    WeaponCoatingLink.class.getClassLoader());
            apply = api.getMethod("apply", ItemStack.class, String.class, long.class);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            apply = null;
            BKWeaponArts.LOGGER.warn("Armaments coating API unavailable; weapon coatings omitted", unavailable);
        }
    }

    public static boolean apply(LivingEntity caster, String school) {
        if (caster == null || caster.m_9236_().f_46443_) return false;
        probe();
        if (apply == null) return false;
        try {
            return Boolean.TRUE.equals(apply.invoke(null, caster.m_21205_(),
                    "dark".equalsIgnoreCase(school) ? "sculk" : school, caster.m_9236_().m_46467_()));
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            // Clearing the method while checked stays true keeps the bridge off for the rest of
            // the run.
            apply = null;
            BKWeaponArts.LOGGER.warn("Armaments coating bridge disabled after API failure", unavailable);
            return false;
        }
    }
}

package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Reflective bridge to the damage-bonus API, so skill bonuses stack with other mods' bonuses. */
public final class DamageBonusLink {
    private DamageBonusLink() {}

    private static boolean checked;
    private static Method apply;

    private static void probe() {
        if (checked) return;
        // As in WeaponCoatingLink, a failed lookup is not retried and warns once.
        checked = true;
        try {
            Class<?> api = Class.forName("com.damagebonus.api.DamageBonuses", false,
                    DamageBonusLink.class.getClassLoader());
            apply = api.getMethod("apply", LivingHurtEvent.class, float.class, int.class, double.class);
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            apply = null;
            BKWeaponArts.LOGGER.warn("Damage bonus API unavailable; plain bonus applied directly", unavailable);
        }
    }

    /**
     * operation is an attribute operation; callers pass 1 (multiply base). Without the API the
     * plain bonus multiplies the hit: 10 with bonus 0.2 gives 12.
     */
    public static float apply(LivingHurtEvent event, float amount, int operation, double bonus) {
        probe();
        if (apply != null) {
            try {
                if (apply.invoke(null, event, amount, operation, bonus) instanceof Float result) return result;
            } catch (ReflectiveOperationException | LinkageError unavailable) {
                apply = null;
                BKWeaponArts.LOGGER.warn("Damage bonus bridge disabled after API failure", unavailable);
            }
        }
        return (float) (amount * (1.0D + bonus));
    }
}

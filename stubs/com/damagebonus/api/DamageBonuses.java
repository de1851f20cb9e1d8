// Stand-in for an optional damage-bonus API (bonuses applied to a hit like attribute modifiers).
package com.damagebonus.api;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class DamageBonuses {
    /** Operation 0 adds the bonus; 1 (multiply base) and 2 (multiply total) scale by 1 + bonus. */
    public static float apply(LivingHurtEvent event, float amount, int operation, double bonus) {
        return (float) (operation == 0 ? amount + bonus : amount * (1.0D + bonus));
    }
}

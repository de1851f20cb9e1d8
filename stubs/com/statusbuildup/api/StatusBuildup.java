// Stand-in for an optional status-buildup API (per-status meters filled by hits, e.g. "death").
package com.statusbuildup.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class StatusBuildup {
    /** Adds to the target's meter, kept in its persistent data, and returns the new total. */
    public static float add(LivingEntity target, LivingEntity source, String status, float amount) {
        CompoundTag data = target.getPersistentData();
        float total = data.m_128457_("buildup." + status) + amount;
        data.m_128350_("buildup." + status, total);
        return total;
    }
}

// Stand-in for the optional weapon-coating API (com.er.weapon), which the mod reaches by reflection.
package com.er.weapon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.world.item.ItemStack;

public final class WeaponCoatings {
    /// Records the coating kind and the game time it was put on in the stack's tag. An empty hand
    /// takes no coating.
    public static boolean apply(ItemStack stack, String kind, long gameTime) {
        if (stack.m_41619_() || kind == null) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("coating", kind);
        tag.m_128365_("coating_time", LongTag.m_128882_(gameTime));
        return true;
    }
}

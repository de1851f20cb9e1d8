package com.bk.arts.scroll;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The art stamped on a weapon or art scroll: the id under the stack's "bk_art" tag. */
public final class ArtStamp {
    private static final String TAG = "bk_art";

    private ArtStamp() {}

    /**
     * Null when unstamped; otherwise the canonical id, so {bk_art:"gold_breaker"} and
     * {bk_art:"bks_weapon_arts:gold_breaker"} both give bks_weapon_arts:gold_breaker.
     */
    public static String get(ItemStack stack) {
        CompoundTag tag = stack == null || stack.m_41619_() ? null : stack.m_41783_();
        String art = tag == null || !tag.m_128441_(TAG) ? "" : tag.m_128461_(TAG);
        return art.isBlank() ? null : ArtCatalogue.canonical(art);
    }
}

package com.bk.arts.essence;

import com.bk.arts.vfx.effect.Element;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The essence smithed onto a weapon: the element name under the stack's "bk_essence" tag. */
public final class EssenceStamp {
    private static final String TAG = "bk_essence";

    private EssenceStamp() {}

    /** Null when nothing, or no known element, is smithed on. For example {bk_essence:"frost"} gives FROST. */
    public static Element get(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG)) return null;
        try {
            return Element.valueOf(tag.m_128461_(TAG).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}

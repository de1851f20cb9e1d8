/*
 * Maps a weapon stack to one of these visual elements, each carrying a wake key, a School and a
 * SurgePalette. of checks smithed essence from EssenceStamp first and shows OCCULT as GLINT.
 * inherent then tries the legendary wake, the armament property id, the er_property tag and
 * finally a fixed table of item registry ids. byReforge translates reforge ids; any unknown id
 * gives NONE.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.flight.School;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Visual element of a weapon, resolved from its smithed essence, its armament
 * property, the {@code er_property} tag or its legendary item id. Weapons with
 * none of these fall back to {@link #NONE}.
 */
public enum Element {
    FIRE("fiery", School.FIRE, SurgePalette.FIRE),
    FROST("frosty", School.FROST, SurgePalette.ICE),
    LIGHTNING("storm", School.LIGHTNING, SurgePalette.BOLT),
    HOLY("holy", School.HOLY, SurgePalette.HOLY),
    GLINT("glintstone", School.GLINT, SurgePalette.MOON),
    /**
     * MAGIC uses the gravity school with the moon palette.
     */
    MAGIC("magic", School.GRAVITY, SurgePalette.MOON),
    DARK("dark", School.DARK, SurgePalette.VOID),
    OCCULT("occult", School.DARK, SurgePalette.VOID),
    BLOOD("bloody", School.BLOOD, SurgePalette.BLOOD),
    POISON("poisonous", School.POISON, SurgePalette.WIND),
    /**
     * The fallback element for a missing, empty or unrecognised weapon.
     */
    NONE("default", School.GLINT, SurgePalette.MOON),
    FRENZY("frenzy", School.FRENZY, SurgePalette.FIRE),
    VELVET("velvet", School.VELVET, SurgePalette.MOON);

    /** Item tag key holding a reforge id. */
    private static final String TAG = "er_property";

    private final String wakeKey;
    private final School school;
    private final SurgePalette palette;

    Element(String wakeKey, School school, SurgePalette palette) {
        this.wakeKey = wakeKey;
        this.school = school;
        this.palette = palette;
    }

    /** The wake key of this element. */
    public String wakeKey() { return wakeKey; }

    /** The school behind this visual element. */
    public School school() { return school; }

    /** The surge palette of this element. */
    public SurgePalette palette() { return palette; }

    public static Element of(LivingEntity caster) {
        // A null caster gives NONE; otherwise the held stack decides.
        return caster == null ? NONE : of(caster.m_21205_());
    }

    /**
     * Smithed essence first, with occult shown as glintstone; otherwise the
     * weapon's inherent element.
     */
    public static Element of(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return NONE;
        Element smithed = EssenceStamp.get(stack);
        // Smithed essence overrides every inherent source.
        if (smithed != null) return smithed == OCCULT ? GLINT : smithed;
        return inherent(stack);
    }

    /** The weapon's own element, ignoring smithed essence. */
    public static Element inherent(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return NONE;
        String legendaryWake = ArmamentsProperty.legendaryWakeOf(stack);
        // An unknown legendary wake maps to NONE and falls through to the next source.
        Element legendary = legendaryWake == null ? NONE : byReforge(legendaryWake);
        if (legendary != NONE) return legendary;
        String property = ArmamentsProperty.idOf(stack);
        // Any non-null property id ends the search, even when it maps to NONE, so the tag and item
        // id are never consulted.
        if (property != null) return byReforge(property);
        CompoundTag tag = stack.m_41783_();
        // A tag value that maps to NONE still falls through to the item id table.
        if (tag != null && tag.m_128441_(TAG)) {
            Element element = byReforge(tag.m_128461_(TAG));
            if (element != NONE) return element;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items without a registry id, or not in the legendary table, give NONE.
        return id == null ? NONE : byLegendary(id.toString());
    }

    public static Element byLegendary(String id) {
        return switch (id) {
            case "er_animations:golden_order_greatsword" -> HOLY;
            case "er_animations:dark_moon_greatsword" -> FROST;
            case "er_animations:blasphemous_blade" -> FIRE;
            case "er_animations:moonknight_greatsword",
                    "er_animations:moonknight_greatsword_spectral" -> GLINT;
            default -> NONE;
        };
    }

    public static Element byReforge(String id) {
        return switch (id) {
            case "fiery" -> FIRE;
            case "frosty" -> FROST;
            // Both ids select LIGHTNING, although the enum's own wake key is "storm".
            case "storm", "lightning" -> LIGHTNING;
            case "holy" -> HOLY;
            case "magic" -> MAGIC;
            case "glintstone" -> GLINT;
            case "dark" -> DARK;
            // Occult reforges show as glintstone, so this switch never returns OCCULT.
            case "occult" -> GLINT;
            case "bloody" -> BLOOD;
            case "poisonous" -> POISON;
            case "frenzy" -> FRENZY;
            case "velvet" -> VELVET;
            default -> NONE;
        };
    }
}

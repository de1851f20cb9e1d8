// Stand-in for Iron's Spells' SchoolRegistry: the school ids.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the ids are kept here, whereas Iron's also registers a school object for each id.
 */
public class SchoolRegistry {
    public static final ResourceLocation FIRE_RESOURCE = new ResourceLocation("irons_spellbooks", "fire");
    public static final ResourceLocation ICE_RESOURCE = new ResourceLocation("irons_spellbooks", "ice");
    public static final ResourceLocation LIGHTNING_RESOURCE = new ResourceLocation("irons_spellbooks", "lightning");
    public static final ResourceLocation HOLY_RESOURCE = new ResourceLocation("irons_spellbooks", "holy");
    public static final ResourceLocation ENDER_RESOURCE = new ResourceLocation("irons_spellbooks", "ender");
    public static final ResourceLocation BLOOD_RESOURCE = new ResourceLocation("irons_spellbooks", "blood");
    public static final ResourceLocation NATURE_RESOURCE = new ResourceLocation("irons_spellbooks", "nature");
    public static final ResourceLocation ELDRITCH_RESOURCE = new ResourceLocation("irons_spellbooks", "eldritch");
    public static final ResourceLocation EVOCATION_RESOURCE = new ResourceLocation("irons_spellbooks", "evocation");
}

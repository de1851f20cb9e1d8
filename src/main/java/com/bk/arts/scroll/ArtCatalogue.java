package com.bk.arts.scroll;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.portable.PortableArtSkill;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkills;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.skill.Skill;

/** Every art the mod knows, its skill, its name, and which items can carry one. */
public final class ArtCatalogue {
    /** The id a clear scroll carries: it stamps nothing and keeps the plain scroll model. */
    private static final String CLEAR = "bks_weapon_arts:clear";

    /** Holder class: the catalogue is gathered on first use, after the art lists can load. */
    private static final class Known {
        static final Set<String> IDS = new HashSet<>();

        static {
            for (RosterArtSkills.Entry entry : RosterArtSkills.all()) IDS.add(canonical(entry.id()));
            for (WeaponArt art : WeaponArt.values()) IDS.add(canonical(art.id()));
        }
    }

    private ArtCatalogue() {}

    /** The built skill registered as fullId (bks_weapon_arts:<id>), or null. */
    public static Skill skill(String fullId) {
        return fullId == null ? null : PortableArtSkill.named(fullId);
    }

    /** Weapon arts are the skills cast from the art slot: every skill this mod builds. */
    public static boolean isWeaponArt(Skill skill) {
        return skill instanceof PortableArtSkill;
    }

    /** A weapon's own stance is a posture, not a strike, so its casts take no coating. */
    public static boolean isLockedOwnMove(Skill skill) {
        WeaponArt art = skill == null || skill.getRegistryName() == null ? null
                : WeaponArt.byId(skill.getRegistryName().toString());
        return art != null && art.stance();
    }

    /**
     * Namespaced ids stay as they are; "epicfight.x" becomes "epicfight:x" and a bare id x becomes
     * bks_weapon_arts:x. So the spell path "judgement_cut" and the stamp
     * "bks_weapon_arts:judgement_cut" name the same art.
     */
    public static String canonical(String id) {
        if (id == null || id.indexOf(':') >= 0) return id;
        return id.startsWith("epicfight.") ? "epicfight:" + id.substring("epicfight.".length()) : "bks_weapon_arts:" + id;
    }

    /** Translated under art.<namespace>.<path>, e.g. art.bks_weapon_arts.gold_breaker. */
    public static MutableComponent displayName(String canonicalId) {
        ResourceLocation id = new ResourceLocation(canonical(canonicalId));
        return Component.m_237115_("art." + id.m_135827_() + "." + id.m_135815_());
    }

    /** Swords and axes carry arts; any other item has no art category. */
    public static String categoryOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return null;
        return id.m_135815_().endsWith("_sword") ? "sword" : id.m_135815_().endsWith("_axe") ? "axe" : null;
    }

    /** True for an id naming a catalogued art, in any spelling canonical() accepts. */
    public static boolean resolves(String id) {
        return id != null && Known.IDS.contains(PortableArts.redirect(canonical(id)));
    }

    public static boolean isClearScroll(String artId) {
        return CLEAR.equals(canonical(artId));
    }
}

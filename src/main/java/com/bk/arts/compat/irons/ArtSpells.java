/*
 * Builds and registers one Iron's spell per weapon art, and keeps lookups between art ids and
 * spell paths. register first collects an art-id-to-school map from the portable, extra, WeaponArt
 * and roster sources, drops the Nightfall arts unless the efn mod is loaded, then skips ids that
 * redirect elsewhere or are excluded, and queues an ArtSpell for each remaining id. Both lookup
 * maps are keyed by the raw id, which is also the spell's registry path. After loading completes,
 * the count actually present in the registry is logged, and a LinkageError disables the
 * integration.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.ExtraArts;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.PortableErArts;
import com.bk.arts.portable.PortableNightfallArts;
import com.bk.arts.portable.RosterArtSkills;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtSchools;

import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Registers a castable spell for each weapon art, school-matched to the art. Arts that are redirected
 * to another art or excluded by config get no spell.
 */
public final class ArtSpells
{
    /**
     * Entries are added in register before the register itself is attached to the bus.
     */
    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "bks_weapon_arts");
    /**
     * Raw id, which is also the spell path, mapped to its registry supplier, in registration
     * order.
     */
    private static final Map<String, Supplier<? extends AbstractSpell>> BY_ART = new LinkedHashMap<>();
    /**
     * Raw spell path mapped to the normalized art id its ArtSpell runs.
     */
    private static final Map<String, String> ART_BY_SPELL = new LinkedHashMap<>();

    private ArtSpells()
    {
    }

    static void register(final IEventBus bus)
    {
        // A LinkedHashMap keeps each id at its first-inserted position even when a later put
        // replaces its school.
        Map<String, String> schools = new LinkedHashMap<>();
        for (PortableErArts.ArtEntry e : PortableErArts.allArts())
        {
            schools.put(e.id(), e.school());
        }
        for (PortableErArts.ArtEntry e : ExtraArts.all())
        {
            schools.put(e.id(), e.school());
        }
        // WeaponArt constants fill in "evocation" only for ids that no earlier source gave a
        // school.
        for (WeaponArt a : WeaponArt.values())
        {
            schools.putIfAbsent(a.id(), "evocation");
        }
        // Roster entries use put, so their school overrides any earlier one for the same id.
        for (RosterArtSkills.Entry e : RosterArtSkills.all())
        {
            schools.put(e.id(), ArtSchools.rosterSchool(e.art()));
        }

        // Nightfall arts are only offered when the `efn` mod is loaded.
        if (!ModList.get().isLoaded("efn"))
        {
            for (PortableErArts.ArtEntry e : PortableNightfallArts.allArts())
            {
                schools.remove(e.id());
            }
        }

        for (Map.Entry<String, String> entry : schools.entrySet())
        {
            String raw = entry.getKey();
            // For example, "epicfight.x" becomes "epicfight:x"; only the first "epicfight." is
            // rewritten. Other ids go through the catalogue's canonical form.
            String id = raw.startsWith("epicfight.") ? raw.replaceFirst("epicfight\\.", "epicfight:") : ArtCatalogue.canonical(raw);
            String redirected = PortableArts.redirect(id);
            // An id that redirects to a different art gets no spell of its own.
            if (!id.equals(redirected))
            {
                continue;
            }
            if (SkillCostConfig.isExcluded(raw) || SkillCostConfig.isExcluded(id))
            {
                continue;
            }
            // The lambda captures raw and id, and the ArtSpell and its school are built only when
            // the registry fires.
            BY_ART.put(raw, SPELLS.register(raw, () -> new ArtSpell(raw, id, schoolOf(entry.getValue()))));
            ART_BY_SPELL.put(raw, id);
        }

        SPELLS.register(bus);

        // This counts queued entries; reportRegistered later compares it with what the registry
        // actually holds.
        BKWeaponArts.LOGGER.info("[irons] offered {} current weapon-art spell entries", BY_ART.size());

        // enqueueWork runs the report on the main thread after load completes.
        bus.addListener((FMLLoadCompleteEvent event) -> event.enqueueWork(ArtSpells::reportRegistered));
    }

    /** Logs how many of this mod's spells ended up in the spell registry. */
    private static void reportRegistered()
    {
        if (!IronsArtIntegration.installed())
        {
            return;
        }

        try
        {
            // Counts registry keys whose namespace is bks_weapon_arts; a LinkageError here turns
            // the integration off.
            long registered = SpellRegistry.REGISTRY.get().getKeys().stream()
                    .filter(id -> "bks_weapon_arts".equals(id.m_135827_()))
                    .count();
            BKWeaponArts.LOGGER.info("[irons] registered {}/{} weapon-art spells", registered, BY_ART.size());
        }
        catch (LinkageError e)
        {
            IronsArtIntegration.disable(e);
        }
    }

    /** The spell bound to a weapon art id, or null. */
    static AbstractSpell spellFor(final String artId)
    {
        if (artId == null)
        {
            return null;
        }
        // Maps an art id back to a BY_ART key: "bks_weapon_arts:x" becomes "x", and "epicfight:y"
        // becomes "epicfight.y", matching the raw "epicfight." ids that register stored. In other
        // ids every ':' becomes '.'.
        String redirected = PortableArts.redirect(ArtCatalogue.canonical(artId));
        String spellPath = redirected.startsWith("bks_weapon_arts:")
                ? redirected.substring("bks_weapon_arts:".length())
                : redirected.replace(':', '.');
        // Exclusion is checked again on each lookup, against both the spell path and the
        // redirected id.
        if (SkillCostConfig.isExcluded(spellPath) || SkillCostConfig.isExcluded(redirected))
        {
            return null;
        }
        Supplier<? extends AbstractSpell> supplier = BY_ART.get(spellPath);
        return supplier == null ? null : supplier.get();
    }

    /** The art id bound to one of this mod's weapon-art spells, or null. */
    static String artFor(final ResourceLocation spellId)
    {
        // Spell ids from other namespaces always give null.
        return "bks_weapon_arts".equals(spellId.m_135827_()) ? ART_BY_SPELL.get(spellId.m_135815_()) : null;
    }

    /** Every art id with a registered spell. */
    static Set<String> registeredArts()
    {
        // Returns an immutable set, so art ids shared by several spells appear once.
        return Set.copyOf(ART_BY_SPELL.values());
    }

    /** A weapon art's elemental flavour, as an Iron's school resource. */
    private static ResourceLocation schoolOf(final String school)
    {
        // Several flavour names share one school; any name not listed falls back to evocation.
        return switch (school)
        {
            case "fire" -> SchoolRegistry.FIRE_RESOURCE;
            case "ice", "frost" -> SchoolRegistry.ICE_RESOURCE;
            case "lightning" -> SchoolRegistry.LIGHTNING_RESOURCE;
            case "holy" -> SchoolRegistry.HOLY_RESOURCE;
            case "ender", "gravity" -> SchoolRegistry.ENDER_RESOURCE;
            case "blood" -> SchoolRegistry.BLOOD_RESOURCE;
            case "nature", "poison" -> SchoolRegistry.NATURE_RESOURCE;
            case "eldritch", "death", "sculk" -> SchoolRegistry.ELDRITCH_RESOURCE;
            default -> SchoolRegistry.EVOCATION_RESOURCE;
        };
    }
}

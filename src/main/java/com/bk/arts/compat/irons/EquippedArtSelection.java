/*
 * Adds the held weapon's art spell to Iron's spell wheel on each selection event: the stamped art
 * is preferred, the weapon's own art is the fallback, and nothing is added when the spell is
 * missing, disabled or already listed. The first LinkageError sets a static flag that turns the
 * hook off for the rest of the session.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The equipped art occupies a slot on Iron's spell wheel. If the hook fails, the native
 * weapon-art input stays usable.
 */
public final class EquippedArtSelection
{
    private static final String SLOT = "bks_weapon_arts_equipped";
    /**
     * Set once on a LinkageError and never reset, so every later event returns at once.
     */
    private static boolean failed;

    private EquippedArtSelection()
    {
    }

    static void register()
    {
        MinecraftForge.EVENT_BUS.register(EquippedArtSelection.class);
    }

    @SubscribeEvent
    public static void select(final SpellSelectionManager.SpellSelectionEvent event)
    {
        if (failed || !IronsArtIntegration.installed())
        {
            return;
        }

        try
        {
            Player player = event.getEntity();
            // Only items with a catalogue category can contribute an art.
            if (player == null || ArtCatalogue.categoryOf(player.m_21205_()) == null)
            {
                return;
            }

            String art = ArtStamp.get(player.m_21205_());
            if (art == null)
            {
                WeaponArt natural = WeaponArts.artOf(player);
                if (natural != null)
                {
                    art = natural.id();
                }
            }

            // spellFor returns null for a null art, so a weapon with neither a stamp nor its own
            // art adds nothing.
            AbstractSpell spell = ArtSpells.spellFor(art);
            if (spell == null || !spell.isEnabled())
            {
                return;
            }

            // The spell is already on the wheel.
            for (SpellSelectionManager.SelectionOption option : event.getManager().getAllSpells())
            {
                // Compared by reference with the instance spellFor returned from the registry
                // object.
                if (option.spellData != null && option.spellData.getSpell() == spell)
                {
                    return;
                }
            }

            // Added at level 1, the only level the art spell's config allows.
            event.addSelectionOption(new SpellData(spell, 1), SLOT, 0);
        }
        catch (LinkageError failure)
        {
            failed = true;
            BKWeaponArts.LOGGER.warn("[irons] equipped-art wheel hook disabled; native weapon-art input remains usable: {}",
                    failure.toString());
        }
    }
}

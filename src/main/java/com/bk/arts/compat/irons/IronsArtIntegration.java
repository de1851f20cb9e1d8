package com.bk.arts.compat.irons;

import com.bk.arts.BKWeaponArts;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

/**
 * The Iron's Spells side of the mod: the art spells, the wheel hook and mana. Only the nested Mana
 * class touches Iron's classes, so callers may ask installed() whether or not Iron's is present.
 */
public final class IronsArtIntegration {
    private static boolean disabled;

    private IronsArtIntegration() {}

    public static boolean installed() {
        return !disabled && ModList.get().isLoaded("irons_spellbooks");
    }

    /** Turns the integration off for the session; the first cause is logged. */
    public static void disable(LinkageError failure) {
        if (!disabled) BKWeaponArts.LOGGER.warn("[irons] integration disabled; Iron's classes missing or mismatched", failure);
        disabled = true;
    }

    /** Called once from mod construction, and only when Iron's is loaded. */
    public static void register(IEventBus modBus) {
        try {
            ArtSpells.register(modBus);
            EquippedArtSelection.register();
        } catch (LinkageError failure) {
            disable(failure);
        }
    }

    /** Free casts, and every cast without Iron's, are always affordable. */
    public static boolean afford(Player player, float cost) {
        return cost <= 0.0F || !installed() || Mana.of(player) >= cost;
    }

    public static void spend(Player player, float cost) {
        if (cost > 0.0F && installed()) Mana.spend(player, cost);
    }

    private static final class Mana {
        static float of(Player player) {
            return MagicData.getPlayerMagicData(player).getMana();
        }

        static void spend(Player player, float cost) {
            MagicData data = MagicData.getPlayerMagicData(player);
            data.setMana(data.getMana() - cost);
        }
    }
}

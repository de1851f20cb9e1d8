package com.bk.arts.compat.irons;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.AnimationRelease;

import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Casting a weapon art through the Iron's spell wheel. The art spell performs the same
 * weapon-art input a key press performs — through {@link WeaponArts#input} — so it runs
 * the art itself.
 */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts")
public final class ArtSpellInputs {

    /**
     * Keys are weak, so a player object that is dropped does not stay in the map. There is at most
     * one pending release per player.
     */
    private static final Map<ServerPlayer, Release> PENDING = new WeakHashMap<>();

    private ArtSpellInputs() {
    }

    /** Spells that toggle a stance; casting one while in stance ends it. */
    static boolean stance(final String id) {
        return switch (id) {
            case "stance", "katana_stance", "moonknight_stance", "stance_moonlight", "katana_stance_magic" -> true;
            default -> false;
        };
    }

    /** Ticks between the press and the deferred release for held arts; zero means no release is scheduled. */
    static int releaseDelay(final String id) {
        return switch (id) {
            case "judgement_cut" -> 20;
            case "ruinsgreatsword" -> 22;
            case "meenlance" -> 20;
            case "aetherialdusk" -> 10;
            default -> 0;
        };
    }

    /** Spell-wheel cast = one weapon-art input press, plus a deferred release when configured. */
    static void cast(final ServerPlayer sp, final String spellPath) {
        // A new cast drops any earlier pending release, so an older due time never fires after a
        // newer press.
        PENDING.remove(sp);

        // A cast while in stance releases it immediately.
        if (stance(spellPath) && StanceTracker.isInStance(sp)) {
            WeaponArts.input(sp, ArtInput.ART_RELEASE);
            return;
        }

        // This is read before the press. A different value afterwards shows that the press started
        // a new animation.
        final long generation = AnimationRelease.generation(sp);
        WeaponArts.input(sp, ArtInput.ART_PRESS);
        final int delay = releaseDelay(spellPath);
        // A release is scheduled only if the press started a new animation.
        if (delay > 0 && generation != AnimationRelease.generation(sp)) {
            final AnimationRelease.Token source = AnimationRelease.capture(sp);
            if (!source.cancelled()) {
                // Takes a snapshot of the level, held stack, stamp and due tick. For example, a
                // judgement_cut press at game time 1000 releases at 1020.
                PENDING.put(sp, new Release(sp.m_284548_(), sp.m_21205_(), ArtStamp.get(sp.m_21205_()),
                        sp.m_284548_().m_46467_() + delay, source));
            }
        }
    }

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) {
            return;
        }

        final Release release = PENDING.get(sp);
        if (release == null) {
            return;
        }

        final ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        // The release is dropped if the player died, was removed, became a spectator, changed
        // level, swapped the held stack (compared by identity), had it restamped, left Epic Fight
        // mode, or the animation was cancelled.
        if (!sp.m_6084_() || sp.m_213877_() || sp.m_5833_() || sp.m_284548_() != release.level()
                || sp.m_21205_() != release.weapon() || !Objects.equals(release.art(), ArtStamp.get(sp.m_21205_()))
                || patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT
                || release.source().cancelled()) {
            PENDING.remove(sp);
            return;
        }

        // Validity is checked every tick before the due time, so an abort takes effect as soon as
        // a condition changes.
        if (sp.m_284548_().m_46467_() < release.due()) {
            return;
        }

        // The entry is removed before the input so the release fires only once.
        PENDING.remove(sp);
        WeaponArts.input(sp, ArtInput.ART_RELEASE);
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            PENDING.remove(sp);
        }
    }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event) {
        // Nothing pending carries over into another server started in the same process.
        PENDING.clear();
    }

    private record Release(ServerLevel level, ItemStack weapon, String art, long due, AnimationRelease.Token source) {
    }
}

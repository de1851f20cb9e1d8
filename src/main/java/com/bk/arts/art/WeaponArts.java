package com.bk.arts.art;

import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.InfusedArts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** What the weapon-art key does: follow up a running roster art, else cast or let go the held weapon's art. */
public final class WeaponArts {
    private WeaponArts() {}

    public static void input(ServerPlayer player, ArtInput input) {
        // A live roster session takes the input first, releases included.
        if (RosterArtSkill.handleInput(player, input)) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (patch == null) return;
        if (input == ArtInput.ART_RELEASE) {
            release(patch);
            return;
        }
        Skill skill = ArtCatalogue.skill(heldArt(player));
        if (skill == null) return;
        // The art is cast from the art slot, so the slot checks and the coating hooks see it.
        SkillContainer slot = patch.getSkill(ArtSkillSlot.ART);
        slot.setSkill(skill);
        WeaponArtCoatings.CastAttempt attempt = WeaponArtCoatings.beforeCast(slot, patch);
        boolean accepted = slot.requestCasting(patch, null);
        WeaponArtCoatings.afterCast(attempt, patch, accepted);
        // Hits of a clip that is not this mod's count as infused through the mark window.
        if (accepted) InfusedArts.mark(player);
    }

    /** The art the held weapon carries by itself, by its category; null for items without one. */
    public static WeaponArt artOf(Player player) {
        String category = ArtCatalogue.categoryOf(player.m_21205_());
        for (WeaponArt art : WeaponArt.values()) if (art.category().equals(category)) return art;
        return null;
    }

    /** The built-in art skill's action: plays its press clip when the held weapon carries it. */
    public static void press(ServerPlayerPatch patch, WeaponArt art) {
        if (WeaponArt.byId(heldArt(patch.getOriginal())) == art)
            patch.playAnimationSynchronized(RosterAnimations.byName(art.press()), 0);
    }

    /** Canonical id of the held weapon's art: its stamp after redirect, else its own art. */
    static String heldArt(Player player) {
        String stamp = ArtStamp.get(player.m_21205_());
        if (stamp != null) return PortableArts.redirect(ArtCatalogue.canonical(stamp));
        WeaponArt own = artOf(player);
        return own == null ? null : ArtCatalogue.canonical(own.id());
    }

    /** Whether the clip is playing on the base layer and has not reached its end. */
    static boolean playing(LivingEntityPatch<?> patch, String clipId) {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        return player != null && !player.isEnd() && player.getRealAnimation() == RosterAnimations.byName(clipId);
    }

    /** A release turns the held art's charge or stance, while it plays, into its release clip. */
    private static void release(ServerPlayerPatch patch) {
        WeaponArt art = WeaponArt.byId(heldArt(patch.getOriginal()));
        if (art != null && playing(patch, art.press()))
            patch.playAnimationSynchronized(RosterAnimations.byName(art.release()), 0);
    }
}

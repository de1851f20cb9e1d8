/*
 * Checks that a judgement_cut cast from a plain sword plays its held clip and switches to the
 * release clip 21 ticks after the press, and that stance casts toggle between the enter and exit
 * clips. It also checks that a pending release is dropped when its cast conditions break.
 * pressThen changes one condition 5 ticks after the press and undoes it a tick later. It samples
 * the clip at tick 26, past the release point, so a dropped release shows as the held clip still
 * playing. It then runs 60 more ticks to settle.
 */
package com.bk.arts.compat.irons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.Console;
import com.bk.arts.art.RosterAnimations;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Job 13: delayed releases through ArtSpellInputs, each reason that drops one, and stance toggling. */
class DelayedReleaseTest {
    static Console console;
    static PlayerPatch<?> patch;

    @BeforeAll
    static void boot() {
        console = new Console();
        patch = EpicFightCapabilities.getEntityPatch(console.dev, PlayerPatch.class);
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    static String clip() {
        // A null layer means the base layer; "none" stands for an idle player.
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        String name = player.isEmpty() ? "none" : player.getAnimation().registryName().toString();
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** A judgement_cut press from a plain sword, then `change` at 0.25 s undone a tick later. */
    static String pressThen(Runnable change, Runnable undo) {
        console.run("give minecraft:iron_sword");
        console.run("spell bks_weapon_arts:judgement_cut");
        console.tick(5);
        change.run();
        console.tick(1);
        undo.run();
        // The clip is sampled 26 ticks after the press.
        console.tick(20);
        String clip = clip();
        console.tick(60);
        return clip;
    }

    @Test
    void judgementCutReleasesAfterTwentyTicksAndStancesToggle() {
        console.run("give minecraft:iron_sword");
        console.run("spell bks_weapon_arts:judgement_cut");
        console.tick(20);
        // At 20 ticks the held clip is still playing, and one tick later the release clip has
        // taken over.
        assertEquals("biped_weapon_art_judgement_cut", clip());
        console.tick(1);
        assertEquals("biped_weapon_art_judgement_cut_release", clip());
        console.tick(60);
        console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:stance\"}");
        console.run("spell bks_weapon_arts:stance");
        console.tick(3);
        assertEquals("biped_weapon_art_stance", clip());
        console.run("spell bks_weapon_arts:stance");
        // A second stance cast swaps to the exit clip at once, with no tick in between.
        assertEquals("biped_weapon_art_stance_exit", clip());
        console.tick(60);
    }

    @Test
    void aPendingReleaseIsDroppedWhenItsCastNoLongerHolds() {
        Runnable none = () -> { };
        String held = "biped_weapon_art_judgement_cut";
        assertEquals(held, pressThen(() -> console.run("give minecraft:iron_sword"), none));
        // Replacing the held item's tag, even with judgement_cut's own stamp, drops the release.
        assertEquals(held, pressThen(() -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("bk_art", "bks_weapon_arts:judgement_cut");
            console.dev.m_21205_().m_41751_(tag);
        }, none));
        assertEquals(held, pressThen(() -> patch.toMode(PlayerPatch.PlayerMode.MINING, false),
                () -> patch.toMode(PlayerPatch.PlayerMode.EPICFIGHT, false)));
        // m_21153_(0) then m_21153_(20) a tick later drops the release even though the player is
        // restored.
        assertEquals(held, pressThen(() -> console.dev.m_21153_(0), () -> console.dev.m_21153_(20)));
        assertEquals(held, pressThen(() -> console.dev.setSpectator(true),
                () -> console.dev.setSpectator(false)));
        // The clip replayed is a new animation, so the first press's release is gone with it.
        assertEquals(held, pressThen(() -> patch.playAnimationSynchronized(RosterAnimations.byName(held), 0), none));
        // A second press drops the first one's release; its own is due 20 ticks after it.
        console.run("spell bks_weapon_arts:judgement_cut");
        console.tick(5);
        console.run("spell bks_weapon_arts:judgement_cut");
        // The second press comes 5 ticks after the first, so the first one's release would have
        // fallen at tick 21; the clip is still held at 25 and releases at 26.
        console.tick(20);
        assertEquals(held, clip());
        console.tick(1);
        assertEquals(held + "_release", clip());
    }
}

package com.bk.arts.portable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Console;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Jobs 11 and 12: roster casts through the spell wheel, follow-up routes, their windows and session ends. */
class RosterSessionTest {
    static Console console;

    @BeforeAll
    static void boot() {
        console = new Console();
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    /** The clip the entity's base layer plays, "none" when idle. */
    static String clip(LivingEntity entity) {
        AnimationPlayer player = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class)
                .getAnimator().getPlayerFor(null);
        String name = player.isEmpty() ? "none" : player.getAnimation().registryName().toString();
        return name.substring(name.lastIndexOf('/') + 1).replace("biped_weapon_skill_", "");
    }

    static String clip() {
        return clip(console.dev);
    }

    /** Gives a sword stamped with the art and casts the art's spell with full mana. */
    static void cast(String art) {
        MagicData.getPlayerMagicData(console.dev).setMana(100);
        console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:" + art + "\"}");
        console.run("spell bks_weapon_arts:" + art);
    }

    static void idle() {
        console.tick(60);
        assertEquals("none", clip());
    }

    @Test
    void castStartsEntryStageOnBothSidesAndPaysMana() {
        MagicData mana = MagicData.getPlayerMagicData(console.dev);
        cast("gold_breaker");
        assertEquals("gold_breaker_attack1", clip());
        assertEquals("gold_breaker_attack1", clip(Minecraft.m_91087_().f_91074_));
        assertTrue(console.run("status").contains("biped_weapon_skill_gold_breaker_attack1 0.00s"));
        assertEquals(80, mana.getMana(), 1e-3);
        idle();
        // Short of the stage's cost the art does not start, and nothing is spent.
        mana.setMana(10);
        console.run("spell bks_weapon_arts:gold_breaker");
        assertEquals("none", clip());
        assertEquals(10, mana.getMana(), 1e-3);
        // A bare stamp names the same art.
        mana.setMana(100);
        console.run("give minecraft:iron_sword{bk_art:\"gold_breaker\"}");
        console.run("spell bks_weapon_arts:gold_breaker");
        assertEquals("gold_breaker_attack1", clip());
        idle();
    }

    @Test
    void followUpsQueueInsideTheirWindowAndStartWhenTheRouteOpens() {
        // A press at 0.25 s waits for messmer's 0.5 s window, then attack2 starts as it opens.
        cast("messmer_assault");
        console.tick(5);
        console.run("spell bks_weapon_arts:messmer_assault");
        console.tick(4);
        assertEquals("messmer_assault_attack1", clip());
        console.tick(1);
        assertEquals("messmer_assault_attack2", clip());
        idle();
        // Ghostflame has no shared followup: followup_1 normally, followup_2 while sneaking.
        cast("ghostflame_ignition");
        console.tick(13);
        console.run("spell bks_weapon_arts:ghostflame_ignition");
        console.tick(1);
        assertEquals("ghostflame_ignition_attack2", clip());
        idle();
        console.run("sneak on");
        cast("ghostflame_ignition");
        console.tick(13);
        console.run("spell bks_weapon_arts:ghostflame_ignition");
        console.tick(1);
        console.run("sneak off");
        assertEquals("ghostflame_ignition_attack3", clip());
        idle();
        // Lightspeed's window closes at 0.8 s: a press at 1.0 s queues nothing.
        cast("lightspeed_slash");
        console.tick(20);
        console.run("spell bks_weapon_arts:lightspeed_slash");
        console.tick(14);
        assertEquals("none", clip());
    }

    @Test
    void endRoutesChainAndGoldBreakerStrikesEarly() {
        // waterfowl attack1 (1.4 s) hands over to attack2 at its end, with no press.
        cast("waterfowl_dance");
        console.tick(27);
        assertEquals("waterfowl_dance_attack1", clip());
        console.tick(2);
        assertEquals("waterfowl_dance_attack2", clip());
        idle();
        // gold breaker lands at the 0.8 s strike, not at the 1.2 s end of its airborne clip.
        cast("gold_breaker");
        console.tick(15);
        assertEquals("gold_breaker_attack1", clip());
        console.tick(1);
        assertEquals("gold_breaker_attack1_end", clip());
        idle();
    }

    @Test
    void swappingTheWeaponDyingOrAnotherClipEndsTheSession() {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(console.dev, ServerPlayerPatch.class);
        cast("gold_breaker");
        console.tick(5);
        console.run("give minecraft:iron_sword{bk_art:\"bks_weapon_arts:gold_breaker\"}");
        console.tick(20);
        assertEquals("none", clip());

        cast("gold_breaker");
        console.tick(5);
        // Health 0 is death here; the player stays in the level and is brought back after a tick.
        console.dev.m_21153_(0);
        console.tick(1);
        console.dev.m_21153_(20);
        console.tick(20);
        assertEquals("none", clip());

        cast("gold_breaker");
        console.tick(5);
        patch.playAnimationSynchronized(RosterAnimations.byName("biped_weapon_art_judgement_cut"), 0);
        console.tick(20);
        assertEquals("biped_weapon_art_judgement_cut", clip());
        idle();
    }

    @Test
    void routeWindowsMeetTheTickIntervalAndExpireOnlyBehind() {
        RosterTimeline.Connection press = new RosterTimeline.Connection("a", "b", "followup", "press", 0.50, 0.52);
        assertTrue(press.available(0.50, 0.55, 1.0));
        assertTrue(press.available(0.45, 0.50, 1.0));
        assertTrue(press.available(0.51, 0.51, 1.0));
        assertFalse(press.available(0.40, 0.45, 1.0));
        assertFalse(press.available(0.55, 0.60, 1.0));
        assertFalse(press.expired(0.40, 1.0));
        assertFalse(press.expired(0.52, 1.0));
        assertTrue(press.expired(0.53, 1.0));
        RosterTimeline.Connection end = new RosterTimeline.Connection("a", "b", "end", "clip_end", Double.NaN, Double.NaN);
        assertFalse(end.available(0.90, 0.95, 1.0));
        assertTrue(end.available(0.95, 1.0, 1.0));
        assertFalse(end.expired(1.0, 1.0));
        assertTrue(end.expired(1.05, 1.0));
    }
}

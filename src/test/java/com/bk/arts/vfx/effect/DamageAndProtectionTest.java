/*
 * Checks that hits are scaled by whether they count as infused, that roster clips open poise
 * windows and register outgoing poise and stance multipliers, and that stopping the server drops
 * live effect state. The helpers summon a zombie and measure how much health one hit, or one
 * played clip, takes from it, so each assertion reads as an amount of damage lost. Each test owns
 * a Console, which runs the server, the dev player and ticking. In the last test, closing that
 * console is the step that triggers the cleanup the assertions check.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.WeaponArtCoatings;
import com.epicfightaddon.api.AnimationPoiseBonuses;
import com.epicfightaddon.api.AnimationPoiseBonuses.Bonus;
import com.epicfightaddon.api.PoiseAttackMultipliers;
import com.epicfightaddon.api.StanceAttackMultipliers;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/** Jobs 16-18: damage adjustment on hurt, protection windows and outgoing multipliers, effect state cleared on stop. */
class DamageAndProtectionTest {
    /**
     * Summons at the given position, then returns the last living non-player entity the level
     * iterates, which the tests use as the zombie just summoned; it returns null when there is
     * none.
     */
    static LivingEntity zombie(Console console, String at) {
        console.run("summon minecraft:zombie " + at);
        LivingEntity last = null;
        for (Entity e : console.server.m_129783_().entities()) if (e instanceof LivingEntity l && !(e instanceof ServerPlayer)) last = l;
        return last;
    }

    /**
     * Resets the target to 20 and adjusts a field on it before dealing a raw 10, so repeated calls
     * on one zombie start from the same state. The result is what the hit actually took, e.g. 5
     * when the hit counts as infused and is halved.
     */
    static float lost(LivingEntity target, DamageSource source) {
        target.m_21153_(20F);
        target.f_19802_ = 0;
        target.m_6469_(source, 10F);
        return 20F - target.m_21223_();
    }

    /** Health a zombie right ahead loses to Gold Breaker's blade, which hits at 0.35 s, before the clip's effects. */
    static float bladeHit(Console console, String weapon) {
        LivingEntity target = zombie(console, "0 0 1.5");
        console.run("give " + weapon);
        console.run("bkartroster play gold_breaker attack1");
        // Seven ticks is 0.35 s at 20 ticks per second, so the blade's hit has landed but the
        // clip's later effects have not.
        console.tick(7);
        // The zombie is removed right after the hit, but its health is still read for the result.
        target.m_146870_();
        return 20F - target.m_21223_();
    }

    @Test
    void infusedHitsKeepTheSteelShareAndPlainSkillHitsGainTheBonus() {
        try (Console console = new Console()) {
            LivingEntity target = zombie(console, "0 0 3");
            // Looks up the player-attack damage type in the level's registry, so the Epic Fight
            // sources and the vanilla source below carry the same type.
            var type = console.server.m_129783_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DamageTypes.PLAYER_ATTACK);
            var bare = RosterAnimations.byName("biped_weapon_art_judgement_cut");
            console.run("give minecraft:iron_sword");
            // With a plain iron sword, neither an animation-less Epic Fight source nor a vanilla
            // source is adjusted, and the full 10 is lost.
            assertEquals(10F, lost(target, new EpicFightDamageSource(type, console.dev, console.dev, null)));
            assertEquals(10F, lost(target, new DamageSource(type, console.dev, console.dev)));

            // From here on the held sword has the fiery property, and every later 10-point hit is
            // judged against it.
            console.run("give minecraft:iron_sword{er_property:\"fiery\"}");
            // A roster clip with no damaging selection of its own is not infused (and not plain: it has an element).
            assertEquals(10F, lost(target, new EpicFightDamageSource(type, console.dev, console.dev, bare)));
            // Without an animation, hits count as infused for 50 ticks after a mark made while a release plays.
            InfusedArts.mark(console.dev);
            // This mark is made while no release plays, so it does not count and the hit stays at
            // 10.
            assertEquals(10F, lost(target, new EpicFightDamageSource(type, console.dev, console.dev, null)));
            console.run("bkartroster play piercing_fang attack1");
            console.tick(1);
            InfusedArts.mark(console.dev);
            // A mark made one tick into Piercing Fang counts, so the animation-less hit is infused
            // and loses 10 × 0.5 = 5.
            assertEquals(5F, lost(target, new EpicFightDamageSource(type, console.dev, console.dev, null)));
            // 51 ticks outlasts the 50-tick window, so the same hit is back to the full 10.
            console.tick(51);
            assertEquals(10F, lost(target, new EpicFightDamageSource(type, console.dev, console.dev, null)));
            // An iron sword's attack damage is 6: plain 6 × 1.2, infused 6 × 0.5.
            assertEquals(7.2F, bladeHit(console, "minecraft:iron_sword"), 1e-4);
            assertEquals(3F, bladeHit(console, "minecraft:iron_sword{er_property:\"fiery\"}"), 1e-4);
        }
    }

    /**
     * Builds a weapon-skill clip id in the mod's namespace, e.g. "messmer_assault_attack3" gives
     * biped/skill/biped_weapon_skill_messmer_assault_attack3.
     */
    static ResourceLocation clip(String path) {
        return new ResourceLocation("bks_weapon_arts", "biped/skill/biped_weapon_skill_" + path);
    }

    @Test
    void protectionWindowsAndOutgoingMultipliers() {
        try (Console console = new Console()) {
            console.run("give minecraft:iron_sword");
            // Before any clip plays, the dev player has no poise bonus context.
            assertEquals(List.of(), AnimationPoiseBonuses.exactContexts(console.dev));
            console.run("bkartroster play destined_death attack1");
            console.tick(2);
            // Two ticks into Destined Death, its window has not opened yet.
            assertEquals(List.of(), AnimationPoiseBonuses.exactContexts(console.dev));
            console.tick(8);
            // By tick 10 a window is open with a 0.0 bonus flagged true, and by tick 38 it has
            // closed again.
            assertEquals(List.of(new Bonus(0.0, true)), AnimationPoiseBonuses.exactContexts(console.dev));
            console.tick(28);
            assertEquals(List.of(), AnimationPoiseBonuses.exactContexts(console.dev));
            console.run("bkartroster play gold_breaker attack1");
            console.tick(2);
            // Gold Breaker's window is already open at tick 2, with a 20.0 bonus flagged false.
            assertEquals(List.of(new Bonus(20.0, false)), AnimationPoiseBonuses.exactContexts(console.dev));
        }
        // These lookups run after the console has closed, so the registered multipliers do not
        // depend on a running server.
        assertEquals(1.8, PoiseAttackMultipliers.multiplier(clip("gold_breaker_attack1_end")));
        assertEquals(1.8, StanceAttackMultipliers.multiplier(clip("gold_breaker_attack1_end")));
        assertEquals(1.5, StanceAttackMultipliers.multiplier(clip("messmer_assault_attack3")));
        // Phases that disagree register per phase only.
        assertEquals(1.0, PoiseAttackMultipliers.multiplier(clip("waterfowl_dance_attack1")));
        assertEquals(0.6, PoiseAttackMultipliers.multiplier(clip("waterfowl_dance_attack1/phase_8")));
        assertEquals(0.8, StanceAttackMultipliers.multiplier(clip("waterfowl_dance_attack1/phase_18")));
    }

    @Test
    void serverStopClearsEffectState() {
        // The console is not in try-with-resources because the test closes it part-way through and
        // goes on using its server and player.
        Console console = new Console();
        // A second player plays Cursed-Blood Slice, so state from two players is in flight when
        // the server stops.
        ServerPlayer second = console.server.login("Second");
        console.run("give minecraft:iron_sword");
        LivingEntity target = zombie(console, "0 0 2.5");
        // Starts a judgement cut that is still held, not yet released, when the stop comes.
        console.run("spell bks_weapon_arts:judgement_cut");
        console.server.runCommand(second, "give minecraft:iron_sword");
        console.server.runCommand(second, "bkartroster play cursed_blood_slice attack1");
        assertTrue(WeaponArtCoatings.apply(console.dev, "fire"));
        console.tick(10);
        var level = console.server.m_129783_();
        AABB around = new AABB(-20, -5, -20, 20, 10, 20);
        // Ten ticks in, slice threats are pending in a 40-block box around the origin and ticking
        // effects exist, so the checks after the stop are not vacuous.
        assertFalse(CursedBloodSlice.pendingThreats(level, around).isEmpty());
        assertFalse(EffectTicker.snapshot().isEmpty());

        // Closing stops the server; every check below is on state that must have been dropped with
        // it.
        console.close();
        assertFalse(RosterEffectBindings.hasSelectedEffect("biped_weapon_skill_gold_breaker_attack1"));
        assertEquals(List.of(), CursedBloodSlice.pendingThreats(level, around));
        assertEquals(List.of(), EffectTicker.snapshot());
        // Removes the coating tag so that the apply below starts from an uncoated sword, showing
        // coatings still work after the stop.
        console.dev.m_21205_().m_41783_().m_128473_("coating");
        assertTrue(WeaponArtCoatings.apply(console.dev, "fire"));
        assertEquals("fire", console.dev.m_21205_().m_41783_().m_128461_("coating"));
        // Nothing scheduled before the stop goes on: no release of the held judgement cut, no more hits.
        float health = target.m_21223_();
        // Ticks the server directly, bypassing the closed console.
        for (int tick = 0; tick < 20; tick++) console.server.tickServer();
        assertEquals(health, target.m_21223_());
        // The held judgement cut is still the dev's current animation; it has not moved on to a
        // release.
        var played = EpicFightCapabilities.getEntityPatch(console.dev, LivingEntityPatch.class).getAnimator().getPlayerFor(null);
        assertEquals("biped/skill/biped_weapon_art_judgement_cut", played.getAnimation().registryName().m_135815_());
    }
}

/*
 * Checks the bridge to Iron's Spellbooks: each art has a registered ArtSpell in its school, the
 * spell wheel offers only the held weapon's art, and canBeCastedBy refuses casts in a fixed order
 * of reasons. One Console and the player's Epic Fight patch are built once and shared by all the
 * tests. Most checks first give a fresh iron sword, because the held item decides most answers.
 * check reduces a cast result to "ok" or the refusal's message string, and that string is what the
 * tests compare.
 */
package com.bk.arts.compat.irons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Console;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.portable.RosterArtSkills;
import com.bk.arts.scroll.ArtSchools;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Jobs 8-10: a spell per art, the wheel slot of the held art, and ArtSpell's cast checks. */
class ArtSpellsTest {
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

    static AbstractSpell spell(String path) {
        // Looks the spell up in Iron's spell registry under the bks_weapon_arts namespace.
        return Registry.byKey(SpellRegistry.SPELL_REGISTRY_KEY).m_7745_(new ResourceLocation("bks_weapon_arts", path));
    }

    static String give(String stamp) {
        // A null stamp gives a sword with no tag at all; any other stamp is written as given, so
        // tests can pass bare or namespaced art ids.
        return console.run("give minecraft:iron_sword" + (stamp == null ? "" : "{bk_art:\"" + stamp + "\"}"));
    }

    /** The check's message key, or "ok" when the spell may be cast. */
    static String check(String path, CastSource source, MagicData data) {
        // Asks about spell level 1, cast by the test player.
        CastResult result = spell(path).canBeCastedBy(1, source, data, console.dev);
        return result.isSuccess() ? "ok" : result.message.getString();
    }

    static String check(String path) {
        return check(path, CastSource.SPELLBOOK, new MagicData());
    }

    @Test
    void everyArtHasASpellInItsSchoolNamedByTheArt() {
        Map<String, String> schools = new LinkedHashMap<>();
        // Roster arts take their school from ArtSchools and each built-in WeaponArt is evocation.
        // The map keeps one entry per id, so 17 counts distinct arts.
        for (RosterArtSkills.Entry entry : RosterArtSkills.all()) schools.put(entry.id(), ArtSchools.rosterSchool(entry.art()));
        for (WeaponArt art : WeaponArt.values()) schools.put(art.id(), "evocation");
        assertEquals(17, schools.size());
        assertEquals("holy", schools.get("gold_breaker"));
        schools.forEach((art, school) -> {
            ArtSpell spell = (ArtSpell) spell(art);
            assertEquals(school, spell.getDefaultConfig().schoolResource.m_135815_(), art);
            assertEquals("art.bks_weapon_arts." + art, spell.getDisplayName(console.dev).getString());
            // The stance art lists one more info line than the others.
            assertEquals(art.equals("stance") ? 3 : 2, spell.getUniqueInfo(1, console.dev).size(), art);
            assertTrue(spell.isEnabled());
            // spellFor takes the art id with or without its namespace, and artFor maps the spell
            // back to the namespaced id.
            assertSame(spell, ArtSpells.spellFor("bks_weapon_arts:" + art));
            assertSame(spell, ArtSpells.spellFor(art));
            assertEquals("bks_weapon_arts:" + art, ArtSpells.artFor(spell.getSpellResource()));
        });
        assertNull(ArtSpells.spellFor("bks_weapon_arts:unknown"));
        assertNull(ArtSpells.spellFor(null));
        // The same path under Iron's own namespace maps to no art.
        assertNull(ArtSpells.artFor(new ResourceLocation("irons_spellbooks", "gold_breaker")));
    }

    @Test
    void wheelListsTheHeldArtOnce() {
        give("bks_weapon_arts:gold_breaker");
        String wheel = console.run("wheel");
        assertTrue(wheel.contains("Spell wheel: 1 option(s)"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the count of
        // occurrences; the art appears exactly once.
        assertEquals(1, wheel.split("bks_weapon_arts:gold_breaker", -1).length - 1);
        // An unstamped sword offers its own art; a stamp naming no spell, or a stamped scroll, offers none.
        give(null);
        assertTrue(console.run("wheel").contains("bks_weapon_arts_equipped[0] bks_weapon_arts:judgement_cut level 1"));
        give("bks_weapon_arts:unknown");
        assertTrue(console.run("wheel").contains("Spell wheel: 0 option(s)"));
        console.run("give bks_weapon_arts:art_scroll{bk_art:\"bks_weapon_arts:gold_breaker\"}");
        assertTrue(console.run("wheel").contains("Spell wheel: 0 option(s)"));
    }

    @Test
    void castsAreRefusedFromScrollsWrongWeaponsSheathedOrBusy() {
        give("bks_weapon_arts:gold_breaker");
        // Casting another art's spell while holding gold breaker is refused as not matching.
        assertTrue(console.run("spell bks_weapon_arts:messmer_assault").contains("ui.bks_weapon_arts.irons_matching_art"));
        assertEquals("ui.bks_weapon_arts.irons_scroll_pattern", check("gold_breaker", CastSource.SCROLL, new MagicData()));
        // MINING mode counts as sheathed; the mode and the skill flag are restored right after
        // each check.
        patch.toMode(PlayerPatch.PlayerMode.MINING, false);
        assertTrue(console.run("spell bks_weapon_arts:gold_breaker").contains("ui.bks_weapon_arts.sheathed"));
        patch.toMode(PlayerPatch.PlayerMode.EPICFIGHT, false);
        give(null);
        patch.getEntityState().setCanUseSkill(false);
        assertTrue(console.run("spell bks_weapon_arts:judgement_cut").contains("ui.bks_weapon_arts.busy"));
        patch.getEntityState().setCanUseSkill(true);
    }

    @Test
    void castChecksMatchTheHeldArtAndRunInOrder() {
        // A stamp matches in any spelling; a stamped sword never falls back to its own art.
        give("gold_breaker");
        // A bare stamp matches the namespaced spell, and a stamped sword refuses the sword's own
        // judgement_cut.
        assertEquals("ok", check("gold_breaker"));
        assertEquals("ui.bks_weapon_arts.irons_matching_art", check("judgement_cut"));
        give(null);
        assertEquals("ok", check("judgement_cut"));
        assertEquals("ui.bks_weapon_arts.irons_matching_art", check("stance"));
        console.run("give bks_weapon_arts:art_scroll{bk_art:\"bks_weapon_arts:gold_breaker\"}");
        // A stamped art scroll is not a weapon, so even its own art does not match.
        assertEquals("ui.bks_weapon_arts.irons_matching_art", check("gold_breaker"));
        // Scroll before weapon, weapon before mode; only a delayed-release art is busy.
        assertEquals("ui.bks_weapon_arts.irons_scroll_pattern", check("gold_breaker", CastSource.SCROLL, new MagicData()));
        give("bks_weapon_arts:gold_breaker");
        patch.toMode(PlayerPatch.PlayerMode.MINING, false);
        // In MINING mode with a mismatched art, the answer is matching_art rather than sheathed,
        // so the weapon check comes before the mode check.
        assertEquals("ui.bks_weapon_arts.irons_matching_art", check("judgement_cut"));
        patch.toMode(PlayerPatch.PlayerMode.EPICFIGHT, false);
        patch.getEntityState().setCanUseSkill(false);
        // With skills blocked, gold breaker still passes, whereas judgement_cut above reports
        // busy.
        assertEquals("ok", check("gold_breaker"));
        patch.getEntityState().setCanUseSkill(true);
        // Iron's own cooldown check comes last.
        MagicData cooling = new MagicData();
        cooling.addCooldown(spell("gold_breaker"), Long.MAX_VALUE);
        cooling.addCooldown(spell("messmer_assault"), Long.MAX_VALUE);
        // With both spells cooling down, gold breaker reports Iron's cooldown, while messmer fails
        // the weapon check first.
        assertEquals("ui.irons_spellbooks.cast_error_cooldown", check("gold_breaker", CastSource.SPELLBOOK, cooling));
        assertEquals("ui.bks_weapon_arts.irons_matching_art", check("messmer_assault", CastSource.SPELLBOOK, cooling));
    }
}

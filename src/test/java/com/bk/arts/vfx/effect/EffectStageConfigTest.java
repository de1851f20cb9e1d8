/*
 * Feeds EffectStageConfig.read small JSON texts against the real roster timeline. Each text must
 * be refused with an IllegalArgumentException whose message names the failing selection or effect
 * and gives the reason. In the helpers, single quotes become double quotes so the JSON can sit
 * inside Java strings, row builds one selection, and refused checks both the key prefix and the
 * reason. The cases cover the whole-file shape, the selection rows, and single effects on Gold
 * Breaker's event 14.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.art.RosterAnimations;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

/** Job 2's rules: EffectStageConfig.read refuses a file that could only fail or do nothing, naming the key. */
class EffectStageConfigTest {
    static final String GOLD = "biped_weapon_skill_gold_breaker_attack1";

    /**
     * Returns the exception's message; the test fails if read returns normally or throws any other
     * type.
     */
    static String refusal(String file) {
        return assertThrows(IllegalArgumentException.class, () -> EffectStageConfig.read(
                new StringReader(file.replace('\'', '"')), RosterAnimations.timeline())).getMessage();
    }

    static String row(String clip, int event, String effects) {
        return "{'clip':'" + clip + "','sourceEvent':" + event + ",'effects':[" + effects + "]}";
    }

    /**
     * Messages begin with "Effect selection " and the key, e.g. "Effect selection nope@1" for clip
     * nope at event 1.
     */
    static void refused(String selections, String key, String why) {
        String message = refusal("{'selections':[" + selections + "]}");
        assertTrue(message.startsWith("Effect selection " + key), message);
        assertTrue(message.contains(why), message);
    }

    /** One effect on gold breaker's event 14, which has a source row. */
    static void refusedEffect(String effect, String why) {
        refused(row(GOLD, 14, effect), GOLD + "@14 effect 0", why);
    }

    @Test
    void refusesBadFilesAndRows() {
        // A cut-off array is reported as a parse failure, and an object in place of the array gets
        // its own message.
        assertTrue(refusal("{'selections':[").startsWith("Malformed effect selections"));
        assertEquals("Effect selections need a \"selections\" array", refusal("{'selections':{}}"));
        String trail = "{'type':'TRAIL'}";
        // Rows with an unknown field or a fractional event are named by position, as "selection
        // 0", not by clip and event.
        refused("{'clip':'x','sourceEvent':1,'effects':[],'extra':1}", "selection 0", "unknown field \"extra\"");
        refused("{'clip':'x','sourceEvent':1.5,'effects':[]}", "selection 0", "sourceEvent must be a whole number");
        refused(row("nope", 1, trail), "nope@1", "names no roster clip");
        refused(row(GOLD, -1, trail), GOLD + "@-1", "negative source event");
        // Event 13 is refused as not a dispatched effect event, while 14 is accepted below.
        refused(row(GOLD, 13, trail), GOLD + "@13", "not a dispatched effect event");
        refused(row(GOLD, 14, ""), GOLD + "@14", "non-empty \"effects\" array");
        // One clip and event may appear in only one row.
        refused(row(GOLD, 14, trail) + "," + row(GOLD, 14, trail), GOLD + "@14", "selected twice");
    }

    @Test
    void refusesEffectsThatCannotPlay() {
        refusedEffect("{'school':'HOLY'}", "needs \"type\"");
        refusedEffect("{'type':'LASER'}", "type has no value \"LASER\"");
        refusedEffect("{'type':'ARC','reach':2}", "unknown field \"reach\"");
        refusedEffect("{'type':'TRAIL','healthDamageScale':1}", "TRAIL deals no damage");
        refusedEffect("{'type':'ARC','healthDamageScale':-1}", "healthDamageScale must be 0 or more");
        refusedEffect("{'type':'ARC','healthDamageScale':1}", "needs a combatProfile");
        refusedEffect("{'type':'ARC','healthDamageScale':1,'combatProfile':'skill_epic'}", "Unknown combat profile skill_epic");
        refusedEffect("{'type':'BEAM','school':'FIRE','durationTicks':1201}", "durationTicks out of range");
        // A reach of 256 at 0.2 blocks per tick needs 1280 ticks, which is past the 1200-tick
        // limit.
        refusedEffect("{'type':'ARC','arcReach':256,'arcSpeedBlocksPerTick':0.2}", "arc lifetime must be 1..1200 ticks");
        refusedEffect("{'type':'ARC','arcMaxSpeed':2}", "arcMaxSpeed must be between arcSpeedBlocksPerTick and 32");
        refusedEffect("{'type':'EXPLOSION','explosionLevel':4}", "explosionLevel out of range");
        // A number is refused where true or false is required.
        refusedEffect("{'type':'ARC','arcPiercesTargets':1}", "arcPiercesTargets must be true or false");
        // Stages tied to a school, clip or source row.
        refusedEffect("{'type':'BEAM','school':'WIND'}", "BEAM with school WIND cannot play here");
        refusedEffect("{'type':'COATING'}", "COATING with school NONE cannot play here");
        refusedEffect("{'type':'IGNITION'}", "IGNITION with school NONE cannot play here");
        refusedEffect("{'type':'FIRE_AFTERSLASH'}", "cannot play here");
        refusedEffect("{'type':'DESTINED_DEATH'}", "cannot play here");
        refusedEffect("{'type':'PIERCING_FANG'}", "cannot play here");
        refused(row(GOLD + "_end", 12, "{'type':'SOURCE_ART'}"), GOLD + "_end@12 effect 0", "SOURCE_ART with school NONE cannot play here");
        // The early Frost Stomp event comes in from the previous clip: blade-sampling stages cannot use it.
        String early = "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release";
        refused(row(early, 8, "{'type':'ARC'}"), early + "@8 effect 0", "ARC with school NONE cannot play here");
    }
}

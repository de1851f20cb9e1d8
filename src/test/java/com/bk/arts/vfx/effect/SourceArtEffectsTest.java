/*
 * Checks SourceArtEffects against the rows in the remaining_art_sources.json resource. Each row's
 * clip and event must be accepted, and each must survive EffectStageConfig reading as a SOURCE_ART
 * selection against the roster timeline. A separate test pins the incoming check to event 8 of the
 * early-release Frost Stomp clip only.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.StringJoiner;
import org.junit.jupiter.api.Test;

/** Job 14's SOURCE_ART rules: rows keyed by clip and event, and the early Frost Stomp event carried in. */
class SourceArtEffectsTest {
    @Test
    void everyRowIsAcceptedAndSelectableAndNothingElse() throws Exception {
        // The prefix and suffix wrap the comma-joined entries, so the text is always one JSON
        // object; with zero rows it is {"selections":[]}.
        StringJoiner selections = new StringJoiner(",", "{\"selections\":[", "]}");
        int rows = 0;
        // The path is relative, so the test must run with the project root as its working
        // directory.
        for (JsonElement element : JsonParser.parseString(Files.readString(Path.of(
                "src/main/resources/assets/bks_weapon_arts/remaining_art_sources.json"))).getAsJsonObject().getAsJsonArray("rows")) {
            JsonObject row = element.getAsJsonObject();
            String clip = row.get("clip").getAsString();
            int event = row.get("event").getAsInt();
            // The failure message names the row as clip@event.
            assertTrue(SourceArtEffects.accepts(clip, event), clip + "@" + event);
            // Each row becomes one selection keyed by clip and sourceEvent that carries a single
            // SOURCE_ART effect.
            selections.add("{\"clip\":\"" + clip + "\",\"sourceEvent\":" + event + ",\"effects\":[{\"type\":\"SOURCE_ART\"}]}");
            rows++;
        }
        // Each row names an event its clip really fires (the early Frost Stomp one comes in with the clip).
        assertEquals(rows, EffectStageConfig.read(new StringReader(selections.toString()), RosterAnimations.timeline()).size());
        // Every listed row was accepted above, so this pair cannot be a row; its refusal shows
        // accepts is not simply true.
        assertFalse(SourceArtEffects.accepts("biped_weapon_skill_gold_breaker_attack1", 10));
    }

    @Test
    void onlyEarlyFrostStompEventEightStraddlingItsStartComesIn() {
        RosterTimeline.Clip early = RosterAnimations.timeline().clip("biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release");
        assertTrue(SourceArtEffects.incoming(early, 8));
        // Event 30 of the same clip is refused.
        assertFalse(SourceArtEffects.incoming(early, 30));
        // This clip has the same incoming transitions but the non-early Frost Stomp id, and it is
        // refused, so the id itself takes part in the check.
        assertFalse(SourceArtEffects.incoming(new RosterTimeline.Clip("biped_weapon_skill_divine_beast_frost_stomp_attack1",
                null, null, 1.6, 0.1, List.of(), List.of(), early.incomingTransitions()), 8));
        // The first two transitions only touch 0.0 rather than span it, and the third carries 9
        // instead of 8, so none may count as incoming.
        for (RosterTimeline.Transition edge : List.of(new RosterTimeline.Transition(8, 0.0, 0.1),
                new RosterTimeline.Transition(8, -0.1, 0.0), new RosterTimeline.Transition(9, -0.05, 0.1)))
            assertFalse(SourceArtEffects.incoming(new RosterTimeline.Clip(early.id(), early.skill(), early.stage(),
                    early.duration(), early.transition(), List.of(), List.of(), List.of(edge)), 8), edge.toString());
    }
}

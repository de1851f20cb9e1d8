package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reviewed outgoing stance and poise multipliers per weapon-contact phase of a roster clip. */
public final class RosterMeleeSelections {
    public record Key(String clip, int sourceEvent) {}

    public record Selection(double outgoingStanceMultiplier) {}

    private final Map<Key, Selection> all;

    private RosterMeleeSelections(Map<Key, Selection> all) {
        this.all = all;
    }

    public Map<Key, Selection> all() {
        return all;
    }

    /** The clip's phases where the weapon makes contact. */
    public static Collection<RosterTimeline.Phase> weaponPhases(RosterTimeline.Clip clip) {
        return clip.phases().stream().filter(RosterTimeline.Phase::weapon).toList();
    }

    /** Reads the bundled selections; a key naming no weapon phase of a timeline clip fails. */
    public static RosterMeleeSelections bundled(RosterTimeline timeline) {
        Map<Key, Selection> values = new LinkedHashMap<>();
        for (JsonElement element : RosterTimeline.bundled("roster_melee_selections.json").getAsJsonArray("selections")) {
            JsonObject row = element.getAsJsonObject();
            Key key = new Key(row.get("clip").getAsString(), row.get("sourceEvent").getAsInt());
            RosterTimeline.Clip clip = timeline.clip(key.clip());
            if (clip == null || weaponPhases(clip).stream().noneMatch(phase -> phase.sourceEvent() == key.sourceEvent())
                    || values.put(key, new Selection(row.get("outgoingStanceMultiplier").getAsDouble())) != null)
                throw new IllegalArgumentException("Bad melee selection " + key);
        }
        return new RosterMeleeSelections(Map.copyOf(values));
    }
}

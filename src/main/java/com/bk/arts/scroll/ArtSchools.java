package com.bk.arts.scroll;

import com.bk.arts.portable.PortableArts;
import com.bk.arts.portable.RosterArtSkills;

import java.util.Map;

/** The Iron's school of each art, which colours its spell and picks its scroll model. */
public final class ArtSchools {
    /** Roster arts by timeline art id. Unlisted ones, such as the unmagical Waterfowl Dance, are evocation. */
    private static final Map<String, String> ROSTER = Map.ofEntries(
            Map.entry("destined_death", "eldritch"), Map.entry("blade_of_death", "eldritch"),
            Map.entry("gold_breaker", "holy"), Map.entry("lightspeed_slash", "holy"),
            Map.entry("magma_guillotine", "fire"), Map.entry("messmer_assault", "fire"),
            Map.entry("ghostflame_ignition", "ice"), Map.entry("divine_beast_frost_stomp", "ice"),
            Map.entry("cursed_blood_slice", "blood"), Map.entry("crucible_wings", "nature"),
            Map.entry("thundercloud_form", "lightning"), Map.entry("storm_stomp", "lightning"),
            Map.entry("storm_assault", "lightning"));

    private ArtSchools() {}

    public static String rosterSchool(String artId) {
        return ROSTER.getOrDefault(artId, "evocation");
    }

    /** Iron's school path of a resolved roster art; null (evocation) for any other art. */
    public static String schoolOf(String artId) {
        String id = PortableArts.redirect(ArtCatalogue.canonical(artId));
        String bare = id == null ? null : id.substring(id.indexOf(':') + 1);
        for (RosterArtSkills.Entry entry : RosterArtSkills.all())
            if (entry.id().equals(bare)) return rosterSchool(entry.art());
        return null;
    }
}

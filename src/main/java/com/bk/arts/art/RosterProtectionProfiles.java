/*
 * Loads protection windows per animation from a bundled JSON resource and reports which window
 * covers a given elapsed time. bundled builds immutable per-animation lists in file order, and
 * active scans them, so the earliest-listed match wins when windows overlap.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reviewed protection windows per animation registry name: hyper armor and extra poise. */
public final class RosterProtectionProfiles {
    /** Active from start to end seconds of the animation, both inclusive. */
    public record Protection(double start, double end, boolean hyperArmor, double extraPoise) {}

    private final Map<String, List<Protection>> profiles;

    private RosterProtectionProfiles(Map<String, List<Protection>> profiles) {
        this.profiles = profiles;
    }

    public static RosterProtectionProfiles bundled() {
        Map<String, List<Protection>> profiles = new HashMap<>();
        // Each key under "profiles" is an animation name mapped to an array of windows; a missing
        // field makes a getAs call throw, so a malformed file fails at load.
        JsonObject root = RosterTimeline.bundled("reviewed_protection_profiles.json").getAsJsonObject("profiles");
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            List<Protection> windows = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject window = element.getAsJsonObject();
                windows.add(new Protection(window.get("start").getAsDouble(), window.get("end").getAsDouble(),
                        window.get("hyperArmor").getAsBoolean(), window.get("extraPoise").getAsDouble()));
            }
            profiles.put(entry.getKey(), List.copyOf(windows));
        }
        return new RosterProtectionProfiles(Map.copyOf(profiles));
    }

    /** The first window covering the elapsed time, or null. */
    public Protection active(String animation, float elapsedSeconds) {
        // An animation without a profile scans an empty list and yields null. Windows 0.1-0.4 and
        // 0.3-0.6 at 0.35 return the first.
        for (Protection window : profiles.getOrDefault(animation, List.of()))
            if (elapsedSeconds >= window.start() && elapsedSeconds <= window.end()) return window;
        return null;
    }
}

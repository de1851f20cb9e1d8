package com.bk.arts.vfx;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;

/// Charge and trail loops, one per school that has one (reviewed.charge.<school>). Client side:
/// PersistentTrailAudio keeps one voice per entity with them.
public final class ReviewedChargeSounds {
    private ReviewedChargeSounds() {}

    /// Canonical lower-case school for an Element wake key or a SchoolChoice/School name, so
    /// "fiery" and "fire" both give "fire", and "poisonous" gives "poison".
    public static String school(String wakeKey) {
        if (wakeKey == null) return null;
        return switch (wakeKey.toLowerCase(Locale.ROOT)) {
            case "fiery", "fire" -> "fire";
            case "frosty", "frost" -> "frost";
            case "storm", "lightning" -> "lightning";
            case "glintstone", "glint", "occult" -> "glintstone";
            case "magic", "gravity" -> "gravity";
            case "bloody", "blood" -> "blood";
            case "poisonous", "poison" -> "poison";
            case "default" -> "none";
            default -> wakeKey.toLowerCase(Locale.ROOT);
        };
    }

    /** The loop for a canonical school, or null when that school has none. */
    public static SoundEvent get(String school) {
        return school == null ? null : Sfx.event("reviewed.charge." + school);
    }
}

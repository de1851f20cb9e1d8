package com.bk.arts.portable;

import java.util.List;

/** Portable arts that need the Nightfall mod (efn); ArtSpells withholds them without it. None ship here. */
public final class PortableNightfallArts {
    private PortableNightfallArts() {}

    public static List<PortableErArts.ArtEntry> allArts() {
        return List.of();
    }
}

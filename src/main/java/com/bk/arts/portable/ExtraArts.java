package com.bk.arts.portable;

import java.util.List;

/** Further portable arts whose schools override PortableErArts entries of the same id. None ship here. */
public final class ExtraArts {
    private ExtraArts() {}

    public static List<PortableErArts.ArtEntry> all() {
        return List.of();
    }
}

package com.bk.arts.portable;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Arts made portable from other weapon-animation mods. Each plays that mod's clips, and none of
 * those mods is part of this build, so no such art is offered.
 */
public final class PortableErArts {
    /** school is a name ArtSpells.schoolOf accepts, never null. */
    public record ArtEntry(String id, String school) {}

    /** The icon of skills that bring none of their own. */
    public static final ResourceLocation BLANK_ICON =
            new ResourceLocation("bks_weapon_arts", "textures/gui/skills/blank.png");

    private PortableErArts() {}

    public static List<ArtEntry> allArts() {
        return List.of();
    }
}

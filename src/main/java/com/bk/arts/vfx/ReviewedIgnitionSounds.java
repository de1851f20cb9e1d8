package com.bk.arts.vfx;

import com.bk.arts.vfx.flight.School;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Elemental sounds of seeds, waves and bursts; moment is launch, impact or explosion. */
public final class ReviewedIgnitionSounds {
    private ReviewedIgnitionSounds() {}

    public static void play(ServerLevel level, Vec3 at, School school, String moment) {
        Sfx.play(level, at, "reviewed.ignition." + moment, 1.0F, school == null ? 1.0F : Sfx.pitch(school));
    }
}

package com.bk.arts.vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Destined Death sounds: each phase's blade swing and the burst left behind. */
public final class ReviewedDeathSounds {
    private ReviewedDeathSounds() {}

    public static void swing(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.death.swing", 1.0F, 1.0F);
    }

    public static void impact(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.death.impact", 1.2F, 1.0F);
    }
}

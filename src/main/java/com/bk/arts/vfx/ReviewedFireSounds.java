package com.bk.arts.vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Fire slash sounds: the swing when the flames leave, the impact when they first catch. */
public final class ReviewedFireSounds {
    private ReviewedFireSounds() {}

    public static void swing(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.fire.swing", 1.0F, 1.0F);
    }

    public static void impact(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.fire.impact", 1.0F, 1.0F);
    }
}

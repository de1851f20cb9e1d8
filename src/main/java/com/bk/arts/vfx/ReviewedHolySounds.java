package com.bk.arts.vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Heavy holy sounds: they replace the generic skill sounds for HOLY stages of the HEAVY class. */
public final class ReviewedHolySounds {
    private ReviewedHolySounds() {}

    public static void launch(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.holy.launch", 1.2F, 1.0F);
    }

    public static void impact(ServerLevel level, Vec3 at) {
        Sfx.play(level, at, "reviewed.holy.impact", 1.35F, 0.9F);
    }
}

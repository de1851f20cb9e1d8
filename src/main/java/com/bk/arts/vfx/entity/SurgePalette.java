package com.bk.arts.vfx.entity;

import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.core.particles.SimpleParticleType;

/** The colour family of a beam's particles. Synced as a byte ordinal, so keep the order. */
public enum SurgePalette {
    FIRE, ICE, BOLT, HOLY, MOON, VOID, BLOOD, WIND;

    private static final SurgePalette[] BY_ORDINAL = values();

    /** An unknown ordinal reads as FIRE. */
    public static SurgePalette byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < BY_ORDINAL.length ? BY_ORDINAL[ordinal] : FIRE;
    }

    /** This palette's trail streak: fire_trail, ice_trail, ... */
    public SimpleParticleType particle() {
        return WAEntities.TRAILS.get(this).get();
    }
}

package com.bk.arts.vfx.entity;

/** What a VfxEntity shows. Synced and saved by ordinal, so keep the order. */
public enum VfxStyle {
    WATERFOWL_AFTERMATH(true),
    WATERFOWL_FINISHER(true),
    DESTINED_DEATH_AFTERMATH(true),
    CRUCIBLE_WINGS(false);

    private static final VfxStyle[] BY_ID = values();

    private final boolean aftermath;

    VfxStyle(boolean aftermath) {
        this.aftermath = aftermath;
    }

    /** Whether it draws and emits a slash aftermath (SlashAftermathDraw, SlashAftermathParticles). */
    public boolean aftermath() {
        return aftermath;
    }

    /** An unknown id reads as CRUCIBLE_WINGS, which draws no aftermath. */
    public static VfxStyle byId(int id) {
        return id >= 0 && id < BY_ID.length ? BY_ID[id] : CRUCIBLE_WINGS;
    }
}

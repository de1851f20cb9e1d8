package com.bk.arts.vfx.entity;

/** How a beam draws its shaft: LANCE plainly, TORRENT heavier with wider end clusters. Synced as a byte ordinal. */
public enum BeamStyle {
    LANCE, TORRENT;

    /** An unknown id reads as LANCE. */
    public static BeamStyle byId(int id) {
        return id == TORRENT.ordinal() ? TORRENT : LANCE;
    }
}

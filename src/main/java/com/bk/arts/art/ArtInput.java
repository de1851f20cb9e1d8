package com.bk.arts.art;

/** The weapon-art key: a press starts or follows up an art, a release lets a held art or stance go. */
public enum ArtInput {
    ART_PRESS,
    ART_RELEASE
}

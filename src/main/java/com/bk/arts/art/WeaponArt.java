package com.bk.arts.art;

/**
 * The built-in arts a weapon carries by itself, one per weapon category. Each plays a press clip
 * and lets go into its release clip; a stance is toggled by casting it again. Their spells and
 * scrolls are evocation.
 */
public enum WeaponArt {
    JUDGEMENT_CUT("judgement_cut", "sword", "biped_weapon_art_judgement_cut",
            "biped_weapon_art_judgement_cut_release", false),
    STANCE("stance", "axe", "biped_weapon_art_stance", "biped_weapon_art_stance_exit", true);

    private final String id, category, press, release;
    private final boolean stance;

    WeaponArt(String id, String category, String press, String release, boolean stance) {
        this.id = id;
        this.category = category;
        this.press = press;
        this.release = release;
        this.stance = stance;
    }

    /** The bare id; it is also the art's spell path. */
    public String id() {
        return id;
    }

    public String category() {
        return category;
    }

    public String press() {
        return press;
    }

    public String release() {
        return release;
    }

    public boolean stance() {
        return stance;
    }

    /** Accepts the bare id and the bks_weapon_arts: form; null when no built-in art has it. */
    public static WeaponArt byId(String id) {
        if (id == null) return null;
        String bare = id.startsWith("bks_weapon_arts:") ? id.substring("bks_weapon_arts:".length()) : id;
        for (WeaponArt art : values()) if (art.id.equals(bare)) return art;
        return null;
    }
}

package com.bk.arts.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** Art costs and exclusions, from config/bks_weapon_arts-arts.json. */
public final class SkillCostConfig {
    /** Holder class: read on first use, which may be as early as spell registration. */
    private static final class Values {
        static final JsonObject VALUE = ArtConfig.read("bks_weapon_arts-arts.json");
        static final Set<String> EXCLUDED = new HashSet<>();

        static {
            for (JsonElement id : VALUE.getAsJsonArray("excluded")) EXCLUDED.add(id.getAsString());
        }
    }

    private SkillCostConfig() {}

    /** Mana price of one of this mod's magical roster stages. */
    public static float ownMagicalArtCost() {
        return Values.VALUE.get("ownMagicalArtCost").getAsFloat();
    }

    /**
     * Exact match against the listed ids. Callers test every spelling they hold (bare, namespaced
     * and spell path), so listing any one of them excludes the art.
     */
    public static boolean isExcluded(String id) {
        return id != null && Values.EXCLUDED.contains(id);
    }
}

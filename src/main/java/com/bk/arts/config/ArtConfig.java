package com.bk.arts.config;

import com.bk.arts.BKWeaponArts;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Client display options, from config/bks_weapon_arts-client.json. */
public final class ArtConfig {
    /** Holder class: the file is read on first use, once. */
    private static final class Values {
        static final JsonObject VALUE = read("bks_weapon_arts-client.json");
    }

    private ArtConfig() {}

    /** When true, beam shafts and charges draw no particles; server logic is unchanged. */
    public static boolean disableParticles() {
        return Values.VALUE.get("disableParticles").getAsBoolean();
    }

    /**
     * Reads a config file the way the effect selections are read: the shipped default is copied
     * to the config folder only when no file is there, so edits are never overwritten. This works
     * from mod construction on, before Forge loads its own configs. A broken file falls back to
     * the shipped default and says why.
     */
    static JsonObject read(String name) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(name);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (InputStream source = shipped(name)) {
                    Files.copy(source, file);
                }
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject value = JsonParser.parseReader(reader).getAsJsonObject();
                // Every reader expects each shipped key, so a file that lacks one is as unreadable.
                for (String key : defaults(name).keySet())
                    if (!value.has(key)) throw new IllegalStateException("No \"" + key + "\" in " + name);
                return value;
            }
        } catch (IOException | RuntimeException invalid) {
            BKWeaponArts.LOGGER.warn("Config " + file + " unreadable; shipped defaults used", invalid);
            return defaults(name);
        }
    }

    private static JsonObject defaults(String name) {
        try (Reader reader = new InputStreamReader(shipped(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException missing) {
            throw new IllegalStateException("Missing shipped config " + name, missing);
        }
    }

    private static InputStream shipped(String name) throws IOException {
        InputStream source = ArtConfig.class.getResourceAsStream("/assets/bks_weapon_arts/config/" + name);
        if (source == null) throw new IOException("Missing shipped config " + name);
        return source;
    }
}

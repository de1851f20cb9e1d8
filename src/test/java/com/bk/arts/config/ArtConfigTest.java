/*
 * Writes the arts config file in the Forge config directory and reads it back through
 * ArtConfig.read. A file that has every shipped key comes back exactly as written. One lacking the
 * excluded key yields the shipped defaults, a cost of 20 and an empty list, replacing even the
 * cost it set. The finally block deletes the file.
 */
package com.bk.arts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** Job 8's arts config: an edited file is kept, one lacking a shipped key falls back to the shipped defaults. */
class ArtConfigTest {
    @Test
    void aFileLackingAShippedKeyKeepsTheDefaults() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-arts.json");
        String edited = "{\"ownMagicalArtCost\":5,\"excluded\":[\"gold_breaker\"]}";
        try {
            Files.writeString(file, edited);
            assertEquals(JsonParser.parseString(edited), ArtConfig.read("bks_weapon_arts-arts.json"));
            Files.writeString(file, "{\"ownMagicalArtCost\":5}");
            assertEquals(JsonParser.parseString("{\"ownMagicalArtCost\":20,\"excluded\":[]}"),
                    ArtConfig.read("bks_weapon_arts-arts.json"));
        } finally {
            Files.deleteIfExists(file);
        }
    }
}

/*
 * Tests the effect selections file and the commands around it, each test on a fresh Console run as
 * Dev. The file is deleted before the server starts, so startup writes the shipped copy, and
 * deleted again once the server closes. edited() narrows the shipped file to its first selection,
 * so a count of 1 tells a loaded edit from the shipped set. A broken file, whether bad JSON or a
 * clip no roster has, must leave the previous selections in place.
 */
package com.bk.arts;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.vfx.effect.RosterEffectBindings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2-7: the effect selections file, /bkarteffects (info, reload, ignition_school, preview) and /bkartroster play. */
class EffectCommandsTest {
    static final Path FILE = RosterEffectBindings.configPath();
    Console console;
    String shipped;

    @BeforeEach
    void start() throws Exception {
        // Must run before the Console boots, or startup would find an old file and the
        // byte-for-byte check against the shipped text would not hold.
        Files.deleteIfExists(FILE);
        console = new Console();
        // A relative path, resolved against the working directory, so the tests expect to run from
        // the project root.
        shipped = Files.readString(Path.of("src/main/resources/assets/bks_weapon_arts/weapon_art_effect_bindings.json"));
    }

    /** Leaves the shipped file for whoever starts a server next. */
    @AfterEach
    void stop() throws Exception {
        console.close();
        Files.deleteIfExists(FILE);
    }

    int shippedCount() {
        return JsonParser.parseString(shipped).getAsJsonObject().getAsJsonArray("selections").size();
    }

    /** Only the shipped file's first selection. */
    String edited() {
        // Reparsed from the shipped text on every call, and Gson's compact toString gives the same
        // string each time, so a later call can be compared with what was written earlier.
        JsonObject root = JsonParser.parseString(shipped).getAsJsonObject();
        JsonArray first = new JsonArray();
        first.add(root.getAsJsonArray("selections").get(0));
        root.add("selections", first);
        return root.toString();
    }

    LivingEntity zombie(String at) {
        // The summon feedback must carry a #number; the first one is taken as the entity id, and
        // the test fails if none is printed.
        Matcher id = Pattern.compile("#(\\d+)").matcher(console.run("summon minecraft:zombie " + at));
        assertTrue(id.find());
        return (LivingEntity) console.server.m_129783_().m_6815_(Integer.parseInt(id.group(1)));
    }

    @Test
    void serverStartCopiesShippedFileKeepsEditsAndKeepsSelectionsOnBrokenFile() throws Exception {
        assertEquals(shipped, Files.readString(FILE));
        Files.writeString(FILE, edited());
        // Firing server-starting again reloads the file on the same server; the edited file must
        // survive rather than be replaced by the shipped one.
        ServerLifecycleHooks.handleServerStarting(console.server);
        assertEquals(edited(), Files.readString(FILE));
        assertTrue(console.run("bkarteffects").contains("Effect selections: 1 source events"));
        Files.writeString(FILE, "{\"selections\": [");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Load errors go to System.err, so it is captured here and put back in finally even if the
        // hook throws.
        System.setErr(new PrintStream(log, true));
        try {
            ServerLifecycleHooks.handleServerStarting(console.server);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("previous selections retained"), log.toString());
        assertTrue(log.toString().contains("Malformed effect selections"), log.toString());
        // Still 1: the selections from the edited file stay active after the malformed load.
        assertTrue(console.run("bkarteffects").contains("Effect selections: 1 source events"));
    }

    @Test
    void infoAndReload() throws Exception {
        assertTrue(console.run("bkarteffects").contains("Effect selections: " + shippedCount() + " source events"
                + ". /bkarteffects reload or preview <clip> <event>. File: " + FILE));
        Files.writeString(FILE, edited());
        assertTrue(console.run("bkarteffects reload").contains("Loaded 1 source-event effect selections."));
        // Puts a 1 before the sourceEvent value and an x before the clip name, so the clip reads
        // "xbiped_..." and matches no roster clip; the reload is refused and the one earlier
        // selection stays.
        Files.writeString(FILE, edited().replace("\"sourceEvent\":", "\"sourceEvent\":1").replace("\"clip\":\"", "\"clip\":\"x"));
        String kept = console.run("bkarteffects reload");
        assertTrue(kept.contains("Effect selections kept: Effect selection xbiped_"), kept);
        assertTrue(kept.contains("names no roster clip"), kept);
        assertTrue(console.run("bkarteffects").contains("Effect selections: 1 source events"));
    }

    @Test
    void ignitionSchoolIsStoredAndUsedByTheNextIgnition() {
        var data = console.dev.getPersistentData();
        assertTrue(console.run("bkarteffects ignition_school fire").contains("Ignition element: FIRE"));
        // none prints nothing and leaves the stored school as it was, which the FIRE check below
        // relies on.
        assertEquals("", console.run("bkarteffects ignition_school none"));
        assertTrue(console.run("bkarteffects ignition_school plasma").contains("Unknown active element"));
        assertEquals("FIRE", data.m_128461_("bk_ignition_school"));
        // The shipped ignition selection is FROST; the stored school coats the blade instead.
        console.run("give minecraft:iron_sword");
        // Twelve ticks take the stage to its launch effect; the coating tag on the held sword then
        // shows the stored school won over the shipped one.
        console.run("bkartroster play ghostflame_ignition attack1");
        assertTrue(console.tick(12).contains("reviewed.ignition.launch"));
        assertEquals("fire", console.dev.m_21205_().m_41783_().m_128461_("coating"));
        console.run("bkarteffects ignition_school auto");
        assertFalse(data.m_128441_("bk_ignition_school"));
    }

    @Test
    void previewPlaysSelectedEffectsWithoutDamage() {
        LivingEntity zombie = zombie("0 0 2");
        assertTrue(console.run("bkarteffects preview biped_weapon_skill_gold_breaker_attack1 14")
                .contains("Played 2 selected effects without damage"));
        console.tick(10);
        // 20.0 is a vanilla zombie's full health, so an unchanged value after 10 ticks means the
        // preview dealt no damage.
        assertEquals(20.0F, zombie.m_21223_());
        String refused = console.run("bkarteffects preview biped_weapon_skill_cursed_blood_slice_attack1 10");
        assertTrue(refused.contains("needs full animation playback: /bkartroster play cursed_blood_slice attack1"), refused);
        assertFalse(refused.contains("Played"));
    }

    @Test
    void rosterPlayRunsTheStageWithLiveEffectsAndDamage() {
        LivingEntity zombie = zombie("0 0 2");
        console.run("give minecraft:iron_sword");
        assertTrue(console.run("bkartroster play gold_breaker attack1").contains("Playing gold_breaker attack1"));
        // Five ticks in, status must already name the stage's clip; ten more ticks reach the
        // impact, and the zombie must have lost health.
        console.tick(5);
        assertTrue(console.run("status").contains("animation bks_weapon_arts:biped/skill/biped_weapon_skill_gold_breaker_attack1 "));
        assertTrue(console.tick(10).contains("reviewed.ignition.impact"));
        assertTrue(zombie.m_21223_() < 20.0F);
        assertTrue(console.run("bkartroster play gold_breaker attack9").contains("Unknown roster stage: gold_breaker attack9"));
    }
}

/*
 * Checks what loading the mod leaves behind, with one Console shared by both tests. The first test
 * walks the resource files and roster data and requires a registry entry or skill for each, then
 * fires load-complete again to read the logged spell count. The second sends a flight packet and
 * plays the gold breaker clip directly through Epic Fight, checking the blade coating, the poise
 * bonus, the impact effect and the end clip's 1.8 attack multipliers.
 */
package com.bk.arts;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.portable.RosterArtSkill;
import com.bk.arts.portable.RosterArtSkills;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.epicfightaddon.api.AnimationPoiseBonuses;
import com.epicfightaddon.api.PoiseAttackMultipliers;
import com.epicfightaddon.api.StanceAttackMultipliers;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Job 1: what loading the mod (with Iron's) registers. */
class LoadTest {
    static Console console;

    @BeforeAll
    static void start() {
        console = new Console();
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    static ResourceLocation id(String path) {
        return new ResourceLocation("bks_weapon_arts", path);
    }

    @Test
    void registriesSkillsClipsAndSpells() throws Exception {
        // A missing entry fails with the type name as the message, as do the particle and sound
        // checks below.
        for (String type : List.of("vfx", "beam", "surge", "spike")) assertNotNull(BuiltInRegistries.f_256780_.m_7745_(id(type)), type);
        // Each file name minus ".json" is taken as a particle id, so fire_trail.json must match a
        // registered fire_trail; try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.list(Path.of("src/main/resources/assets/bks_weapon_arts/particles"))) {
            files.map(f -> f.getFileName().toString().replace(".json", ""))
                    .forEach(p -> assertNotNull(BuiltInRegistries.f_257034_.m_7745_(id(p)), p));
        }
        // Every top-level key of sounds.json must be a registered sound under the mod namespace.
        JsonParser.parseString(Files.readString(Path.of("src/main/resources/assets/bks_weapon_arts/sounds.json")))
                .getAsJsonObject().keySet().forEach(s -> assertNotNull(BuiltInRegistries.f_256894_.m_7745_(id(s)), s));
        assertNotNull(BuiltInRegistries.f_257033_.m_7745_(id("art_scroll")));
        for (RosterArtSkills.Entry entry : RosterArtSkills.all())
            assertInstanceOf(RosterArtSkill.class, ArtCatalogue.skill("bks_weapon_arts:" + entry.id()), entry.id());
        for (RosterTimeline.Clip clip : RosterAnimations.timeline().clips()) {
            // Each timeline clip must be registered under its own path and last as long as the
            // timeline says, within 1e-6.
            var accessor = RosterAnimations.byName(clip.id());
            assertEquals(id(clip.path()), accessor.registryName());
            assertEquals((float) clip.duration(), accessor.get().getTotalTime(), 1e-6);
        }
        // The spell count is logged when loading completes; the stage is fired again to read it.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            FMLLoadCompleteEvent complete = new FMLLoadCompleteEvent();
            FMLJavaModLoadingContext.get().getModEventBus().post(complete);
            // Whatever the handlers queued runs here too, while stderr is still captured.
            complete.runQueuedWork();
        } finally {
            System.setErr(err);
        }
        // Group 1 is the registered count and group 2 the total; "registered 38/40 weapon-art
        // spells" would fail the next check.
        Matcher m = Pattern.compile("registered (\\d+)/(\\d+) weapon-art spells").matcher(log.toString());
        assertTrue(m.find(), log.toString());
        assertEquals(m.group(2), m.group(1));
        // At least one spell for each art in the timeline.
        assertTrue(Integer.parseInt(m.group(1)) >= RosterAnimations.timeline().arts().size());
        assertTrue(console.run("bkartroster play nothing attack1").contains("Unknown roster stage"));
    }

    @Test
    void clipEventsChannelAndPoiseBridges() {
        console.run("give minecraft:iron_sword");
        Minecraft client = Minecraft.m_91087_();
        console.tick(1);
        // The baseline is read after a tick, so the rise checked below comes after the packet is
        // sent.
        int particles = client.particleCount();
        FlightSpec spec = SkillFx.spec(School.FIRE, FlightSpec.Tier.MID, 1.0F, 12, 6);
        FlightPacket.landing(console.server.m_129783_(), spec, new Vec3(0, 0, 2), new Vec3(0, 1, 0), true);
        console.tick(1);
        assertTrue(client.particleCount() > particles, "a flight packet reaches the client");

        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(console.dev, ServerPlayerPatch.class);
        // Played at time 0 straight through the player patch, without the roster play command, so
        // the clip's own begin event has to do the coating.
        patch.playAnimationSynchronized(RosterAnimations.byName("biped_weapon_skill_gold_breaker_attack1"), 0.0F);
        // Its begin event coats the blade in the clip's school; the protection window gives extra poise.
        assertEquals("holy", console.dev.m_21205_().m_41783_().m_128461_("coating"));
        // Exactly one exact-context bonus of 20.0 is expected while the protection window is open.
        assertEquals(List.of(new AnimationPoiseBonuses.Bonus(20.0, false)), AnimationPoiseBonuses.exactContexts(console.dev));
        // Event 14 at 0.4 s plays its SOURCE_ART impact.
        assertTrue(console.tick(10).contains("reviewed.ignition.impact"));
        ResourceLocation end = id(RosterAnimations.timeline().clip("biped_weapon_skill_gold_breaker_attack1_end").path());
        assertEquals(1.8, PoiseAttackMultipliers.multiplier(end));
        assertEquals(1.8, StanceAttackMultipliers.multiplier(end));
        // A sub-id under the end clip, here phase_12, must resolve to the same 1.8.
        assertEquals(1.8, StanceAttackMultipliers.multiplier(new ResourceLocation(end + "/phase_12")));
    }
}

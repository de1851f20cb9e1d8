/*
 * Plays every effect type once on a live server, using a binding taken from the shipped file, and
 * checks its timing, particles, damage and stagger. For each type it copies the first shipped
 * selection that uses the type and keeps only that effect, with any damage cut to 0.1. It writes
 * that selection as the sole binding, reloads, and plays the clip over 100 ticks. The dev player,
 * a friendly zombie and a spectator must stay at full health, while foes must not be hurt before
 * the event tick. A second pass behind a stone wall plays only damaging types that strike from the
 * caster and expects them to hit nobody.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.arts.Console;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.effect.EffectStageConfig.Type;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Job 14: every selection type is bound on a shipped clip and plays live there through /bkartroster play. */
class EffectTypesTest {
    /** Most hits one target takes: a seed pulses 4 times then bursts, a beam every 4 of 20 ticks, a blizzard every 10 of 60. */
    static final Map<Type, Integer> HITS = Map.of(Type.DESTINED_DEATH, 2, Type.IGNITION, 5, Type.BEAM, 5, Type.BLIZZARD, 6);
    /** These strike from a point ahead of the caster, beyond a wall at arm's length. */
    static final Set<Type> AHEAD = Set.of(Type.DESTINED_DEATH, Type.PATH, Type.EXPLOSION, Type.FIRE_AFTERSLASH);

    @Test
    void everyTypePlaysAtItsEventAndHurtsOnlyFoes() throws Exception {
        // Reads the shipped bindings from the classpath to find a real clip and event for each
        // type.
        JsonArray shipped = JsonParser.parseReader(new InputStreamReader(EffectTypesTest.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_effect_bindings.json"))).getAsJsonObject().getAsJsonArray("selections");
        try (Console console = new Console()) {
            ServerPlayer spectator = console.server.login("Spectator");
            spectator.setSpectator(true);
            for (boolean walled : new boolean[] {false, true}) {
                // In the walled pass, a stone wall 9 wide and 4 high at z 1 stands between the dev
                // and every target for the rest of the loop.
                for (int x = -4; walled && x <= 4; x++) for (int y = 0; y < 4; y++) console.run("setblock " + x + " " + y + " 1 stone");
                for (Type type : Type.values()) {
                    JsonObject row = null, effect = null;
                    for (JsonElement r : shipped) for (JsonElement e : r.getAsJsonObject().getAsJsonArray("effects"))
                        if (row == null && e.getAsJsonObject().get("type").getAsString().equals(type.name())) {
                            // The row is deep-copied so its effects array can be replaced; the
                            // effect object is taken from the parsed shipped data.
                            row = r.getAsJsonObject().deepCopy();
                            effect = e.getAsJsonObject();
                        }
                    // NONE is never played. Behind the wall, types that strike from a point ahead,
                    // or that deal no damage, are skipped.
                    if (type == Type.NONE || walled && (AHEAD.contains(type) || !effect.has("healthDamageScale"))) continue;
                    assertNotNull(row, type + " is bound on a shipped clip");
                    // Only this choice is selected, and it hurts lightly so every target lives through its rule.
                    boolean damaging = effect.has("healthDamageScale");
                    if (damaging) effect.addProperty("healthDamageScale", 0.1);
                    row.add("effects", new JsonArray());
                    row.getAsJsonArray("effects").add(effect);
                    // The bindings file is overwritten with this single row, so the reload must
                    // report exactly one loaded.
                    Files.writeString(RosterEffectBindings.configPath(), "{\"selections\":[" + row + "]}");
                    assertTrue(console.run("bkarteffects reload").contains("Loaded 1 "));

                    var clip = RosterAnimations.timeline().clip(row.get("clip").getAsString());
                    int sourceEvent = row.get("sourceEvent").getAsInt();
                    // The event's start is in seconds, and × 20 turns it into a tick, e.g. 0.35 s
                    // becomes tick 7.
                    double eventTick = clip.effects().stream().filter(e -> e.sourceEvent() == sourceEvent)
                            .findFirst().orElseThrow().start() * 20;
                    console.run("tp 0 0 0 0 0");
                    console.run("give minecraft:diamond_sword{er_property:\"fiery\"}");
                    for (String at : new String[] {"0 0 2.5", "1.5 0 2.5", "-1.5 0 2.5", "0 0 6", "0 0 12"})
                        console.run("summon minecraft:zombie " + at);
                    List<LivingEntity> foes = new ArrayList<>();
                    // Foes are gathered after summoning and before the ally is added, so the ally
                    // is never counted as a foe.
                    for (Entity e : console.server.m_129783_().entities()) if (e instanceof Zombie z && !z.m_213877_()) foes.add(z);
                    // The override answers true only for the dev player. The zombie stands beside
                    // the spectator among the foes and must end at full health.
                    Zombie ally = new Zombie(EntityType.f_20501_, console.dev.m_9236_()) {
                        @Override public boolean m_7307_(Entity other) { return other == console.dev; }
                    };
                    ally.m_6034_(-0.4, 0, 3.5);
                    ally.m_9236_().m_7967_(ally);
                    spectator.m_6034_(0.4, 0, 3.5);

                    assertTrue(console.run("bkartroster play " + clip.skill() + " " + clip.stage()).contains("Playing"));
                    Map<LivingEntity, Integer> hits = new HashMap<>();
                    Map<LivingEntity, Float> health = new HashMap<>();
                    int particles = 0;
                    boolean stunned = false;
                    // Each tick records the highest particle count. A hit is counted whenever a
                    // foe's health is below its value on the previous tick, and any foe playing an
                    // animation whose path starts with stun_ is noted.
                    for (int tick = 1; tick <= 100; tick++) {
                        console.tick(1);
                        particles = Math.max(particles, Minecraft.m_91087_().particleCount());
                        for (LivingEntity foe : foes) {
                            if (foe.m_21223_() < health.getOrDefault(foe, 20F)) {
                                assertTrue(tick >= eventTick, type + " hurts no sooner than its event");
                                hits.merge(foe, 1, Integer::sum);
                            }
                            health.put(foe, foe.m_21223_());
                            var played = EpicFightCapabilities.getEntityPatch(foe, LivingEntityPatch.class)
                                    .getAnimator().getPlayerFor(null);
                            stunned |= !played.isEmpty() && played.getAnimation().registryName().m_135815_().startsWith("stun_");
                        }
                    }
                    String what = type + (walled ? " behind a wall" : "");
                    for (LivingEntity one : List.of(console.dev, spectator, ally)) assertEquals(20F, one.m_21223_(), what + " spares " + one.m_7755_());
                    // Coating is checked by the tag on the dev's weapon, which must equal the
                    // coating for the effect's school; no particle check applies to it.
                    if (type == Type.COATING) {
                        assertEquals(WeaponArtCoatings.coating(effect.get("school").getAsString()),
                                console.dev.m_21205_().m_41783_().m_128461_("coating"), what);
                    } else if (!walled) {
                        assertTrue(particles > 0, what + " draws particles");
                    }
                    // The most hits on any one foe, or 0 when no foe was hit.
                    int most = hits.values().stream().max(Integer::compare).orElse(0);
                    if (!damaging || walled) {
                        assertEquals(0, most, what + " hurts nobody");
                    } else {
                        // A damaging type must hit at least once and at most its HITS limit, which
                        // is 1 when the type is unlisted. A profile whose reaction is not none
                        // must stagger a foe, and a profile whose reaction is none must not.
                        assertTrue(most >= 1 && most <= HITS.getOrDefault(type, 1), what + " hits " + hits.values());
                        String reaction = EffectCombatProfile.named(effect.get("combatProfile").getAsString()).reaction();
                        assertEquals(!reaction.equals("none"), stunned, what + " staggers");
                    }
                    // Removes this round's zombies and the ally before the next type is played.
                    for (LivingEntity foe : foes) foe.m_146870_();
                    ally.m_146870_();
                }
            }
        } finally {
            // Deletes the written bindings file even when an assertion has failed.
            Files.deleteIfExists(RosterEffectBindings.configPath());
        }
    }
}

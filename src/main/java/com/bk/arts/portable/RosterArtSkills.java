/*
 * Builds the roster skill list from the animation timeline when the class is first loaded, and
 * registers one one-shot, cooldown-based weapon innate skill per entry. Each art yields an entry
 * named after the art that starts at its entry stage. It also yields one entry for every stage
 * that is neither the entry stage nor the target of any connection, so such stages can be cast on
 * their own.
 */
package com.bk.arts.portable;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;

public final class RosterArtSkills {
    /**
     * id is the registry name, art the timeline art, and entryStage the stage a fresh cast plays.
     */
    public record Entry(String id, String art, String entryStage) {}

    private static final Map<String, Entry> ENTRIES = entries();

    private RosterArtSkills() {}

    private static Map<String, Entry> entries() {
        Map<String, Entry> values = new LinkedHashMap<>();
        for (RosterTimeline.Art art : RosterAnimations.timeline().arts().values()) {
            // Ids are checked across all arts in timeline order; a collision throws
            // IllegalStateException during class initialization.
            if (values.putIfAbsent(art.id(), new Entry(art.id(), art.id(), art.entry())) != null) {
                throw new IllegalStateException("Duplicate roster skill " + art.id());
            }
            for (Map.Entry<String, RosterTimeline.Stage> stage : art.stages().entrySet()) {
                if (stage.getKey().equals(art.entry())
                        || art.connections().stream().anyMatch(route -> route.to().equals(stage.getKey()))) {
                    continue;
                }
                // An attack1_ prefix is dropped from the suffix: for art a, stage attack1_b yields
                // a_b and stage c yields a_c, so stages attack1_b and b in one art would collide.
                String suffix = stage.getKey().startsWith("attack1_")
                        ? stage.getKey().substring("attack1_".length())
                        : stage.getKey();
                String id = art.id() + "_" + suffix;
                if (values.putIfAbsent(id, new Entry(id, art.id(), stage.getKey())) != null) {
                    throw new IllegalStateException("Duplicate roster skill " + id);
                }
            }
        }
        // The LinkedHashMap keeps timeline order, which all() and build follow.
        return Collections.unmodifiableMap(values);
    }

    public static List<Entry> all() {
        return List.copyOf(ENTRIES.values());
    }

    static void build(SkillBuildEvent.ModRegistryWorker worker) {
        for (Entry entry : all()) {
            SkillBuilder<WeaponInnateSkill> builder = WeaponInnateSkill.createWeaponInnateBuilder();
            builder.setResource(Skill.Resource.COOLDOWN);
            builder.setActivateType(Skill.ActivateType.ONE_SHOT);
            // Each entry gets its own builder, so settings are not shared between skills.
            worker.build(entry.id(), b -> new RosterArtSkill(b, entry), builder);
        }
    }
}

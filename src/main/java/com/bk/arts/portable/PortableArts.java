package com.bk.arts.portable;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;

import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;

/** Builds the art skills, and maps art ids to the art that replaces them. */
public final class PortableArts {
    private PortableArts() {}

    /** No art is renamed or replaced in this build, so every id, null included, maps to itself. */
    public static String redirect(String artId) {
        return artId;
    }

    /**
     * Mod-bus listener for Epic Fight's skill build: the roster skills, then one skill per
     * built-in weapon art, all under bks_weapon_arts.
     */
    public static void build(SkillBuildEvent event) {
        SkillBuildEvent.ModRegistryWorker worker = event.createRegistryWorker("bks_weapon_arts");
        RosterArtSkills.build(worker);
        for (WeaponArt art : WeaponArt.values()) {
            SkillBuilder<WeaponInnateSkill> builder = WeaponInnateSkill.createWeaponInnateBuilder();
            builder.setResource(Skill.Resource.COOLDOWN);
            builder.setActivateType(Skill.ActivateType.ONE_SHOT);
            worker.build(art.id(), b -> new PortableArtSkill(b, patch -> WeaponArts.press(patch, art),
                    PortableErArts.BLANK_ICON), builder);
        }
    }
}

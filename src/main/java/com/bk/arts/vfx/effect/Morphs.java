package com.bk.arts.vfx.effect;

/** The morph of a combat art: how the skill is rendered, decided by the skill
 *  and the element together. NONE renders no visual beyond the trail. */
public final class Morphs {
    private Morphs() {}

    public enum Type {
        SLASH, ARC, SPECTRAL, SPEW, BEAM, SPEAR, PATH, BLAST, MIST, DOT, CONJURE,
        STORM, METEOR, HAIMA, POOL, AWAKENING, NONE
    }

    /** The 17 morphed skills. */
    public enum Skill {
        GS_STANCE_1, GS_STANCE_2, KATANA_STANCE_1, KATANA_STANCE_2, STOMP,
        GROUND_SLAM, IMPALING_THRUST, VACUUM_SLASH, VORTEX, SWORD_DANCE,
        LIONS_CLAW, ELEMENTAL_STRIKE_1, ELEMENTAL_STRIKE_2, ELEMENTAL_SLASH,
        SPINNING_SLASH_1, SPINNING_SLASH_2, CARIAN_PIERCER
    }

    /** The element a skill renders with; currently the weapon's own element. */
    public static Element elementFor(Skill skill, Element weaponElement) {
        return weaponElement;
    }

    /** The morph for a skill + the weapon's element. */
    public static Type of(Skill skill, Element element) {
        element = elementFor(skill, element);
        if (element == Element.NONE) return plain(skill);
        return switch (skill) {
            case GS_STANCE_1, KATANA_STANCE_1 ->
                    element == Element.GLINT ? Type.SPECTRAL : Type.ARC;
            case GS_STANCE_2 -> switch (element) {
                case FIRE, FROST, DARK, BLOOD, POISON, MAGIC -> Type.SPEW;
                default -> Type.BEAM;
            };
            case KATANA_STANCE_2 ->
                    element == Element.GLINT ? Type.SPECTRAL : Type.ARC;
            case STOMP -> switch (element) {
                case FIRE, FROST, DARK, POISON -> Type.PATH;
                case GLINT -> Type.PATH;
                default -> Type.SLASH;
            };
            case GROUND_SLAM -> switch (element) {
                case FIRE -> Type.METEOR;
                case FROST, BLOOD -> Type.STORM;
                case DARK -> Type.AWAKENING;
                case MAGIC -> Type.POOL;
                case GLINT -> Type.HAIMA;
                case LIGHTNING, HOLY -> Type.CONJURE;
                default -> Type.DOT;
            };
            case IMPALING_THRUST -> switch (element) {
                case MAGIC, GLINT, HOLY -> Type.BEAM;
                default -> Type.SPEAR;
            };
            case VACUUM_SLASH -> switch (element) {
                case FIRE, FROST, DARK -> Type.PATH;
                case POISON -> Type.SLASH;
                case GLINT -> Type.SPECTRAL;
                default -> Type.ARC;
            };
            case VORTEX -> Type.BLAST;
            case SWORD_DANCE -> Type.NONE;   // trail-only, whatever the element
            case LIONS_CLAW -> switch (element) {
                // Every element gives BLAST here except GLINT (HAIMA) and BLOOD or LIGHTNING
                // (SLASH).
                case FIRE, FROST, DARK, POISON, MAGIC, HOLY, OCCULT -> Type.BLAST;
                case GLINT -> Type.HAIMA;
                case BLOOD, LIGHTNING -> Type.SLASH;
                default -> Type.BLAST;
            };
            case ELEMENTAL_STRIKE_1 -> Type.SPEW;
            // ELEMENTAL_STRIKE_1 still shows SPEW for every element, while this second strike
            // shows nothing.
            case ELEMENTAL_STRIKE_2 -> Type.NONE;  // trail-only, whatever the element
            case ELEMENTAL_SLASH -> switch (element) {
                case FIRE, DARK, BLOOD, HOLY -> Type.SLASH;
                case FROST, POISON, OCCULT -> Type.MIST;
                case GLINT -> Type.SPECTRAL;
                default -> Type.ARC;
            };
            case SPINNING_SLASH_1, SPINNING_SLASH_2 -> Type.NONE;  // trail-only, whatever the element
            case CARIAN_PIERCER -> Type.SPECTRAL;
        };
    }

    /** Skills that draw the big arc. */
    public static boolean bigArc(Skill skill) {
        return switch (skill) {
            case STOMP, GROUND_SLAM, LIONS_CLAW, ELEMENTAL_SLASH -> true;
            default -> false;
        };
    }

    /** Trail-only skills render no projectile or slash visual for any element;
     *  the swing itself is the effect. */
    public static boolean trailOnly(Skill skill) {
        return skill == Skill.SWORD_DANCE
                || skill == Skill.SPINNING_SLASH_1 || skill == Skill.SPINNING_SLASH_2;
    }

    /** Trail-only check by the file stem of an animation path. */
    public static boolean trailOnlyAnimation(String path) {
        // Only the last path segment is compared, so namespace and folders are ignored, and a path
        // without '/' is taken whole. Unlike trailOnly(Skill), the elemental strike clip also
        // counts.
        String clip = path.substring(path.lastIndexOf('/') + 1);
        return clip.equals("biped_greatsword_weapon_art_sword_dance")
                || clip.equals("biped_greatsword_weapon_art_spinning_slash1")
                || clip.equals("biped_greatsword_weapon_art_spinning_slash2")
                || clip.equals("biped_greatsword_weapon_art_elemental_strike");
    }

    /** Aim-tracking window of a skill, in ticks. */
    public static int lookTicks(Skill skill) {
        // Unlisted skills track aim for 24 ticks.
        return switch (skill) {
            case STOMP -> 6;
            case SWORD_DANCE, SPINNING_SLASH_2 -> 3;
            case LIONS_CLAW -> 7;
            case ELEMENTAL_STRIKE_2 -> 5;
            case ELEMENTAL_SLASH -> 6;
            case SPINNING_SLASH_1 -> 6;
            default -> 24;
        };
    }

    /** Whether the slash is drawn on this skill. */
    public static boolean drawsSlash(Skill skill) {
        // Only STOMP and LIONS_CLAW skip the slash.
        return switch (skill) {
            case STOMP, LIONS_CLAW -> false;
            default -> true;
        };
    }

    /** Plain (no-element) morph: a Spectral for the Carian piercer, nothing otherwise. */
    private static Type plain(Skill skill) {
        // Without an element, CARIAN_PIERCER is the only skill with a visual beyond the trail.
        return skill == Skill.CARIAN_PIERCER
                ? Type.SPECTRAL
                : Type.NONE;
    }
}

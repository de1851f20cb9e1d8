package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterTimeline;
import com.bk.arts.compat.WeaponArtCoatings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/// The effect selections file: which effects play at which source event of which roster clip.
///
/// {"selections": [{"clip": "...", "sourceEvent": 40, "effects": [{"type": "ARC", ...}]}]}
///
/// Effect fields are named after the Choice accessors; unset ones take the defaults below. Read
/// refuses a file that could only fail or do nothing at play time (an unknown clip or field, a
/// key the clip never dispatches, a stage its effect cannot play) with a message naming the key.
public final class EffectStageConfig {
    public record Key(String clip, int sourceEvent) {}

    public enum Type {
        NONE, SOURCE_ART, PIERCING_FANG, DESTINED_DEATH, COATING, IGNITION, FROST_CHARGE, WEAPON_TRAIL, TRAIL,
        ARC, PROJECTILE, PEBBLE, BEAM, PATH, EXPLOSION, BLIZZARD, REDMANES_FLAME, FIRE_FAN, FIRE_AFTERSLASH
    }

    public enum SchoolChoice { NONE, FIRE, FROST, LIGHTNING, HOLY, GLINTSTONE, GRAVITY, DARK, BLOOD, POISON, WIND, DEATH }

    /** Overall visual and sound weight; the ordinal travels to clients, lightest first. */
    public enum SizeClass { LIGHT, MEDIUM, HEAVY }

    public enum ArcSize { SMALL, MEDIUM, LARGE }

    /// One selected effect. rollDegrees is the arc's watch angle: 90 draws it level, 0 turns it a
    /// quarter round. arcLifetimeTicks 0 derives the flight time from reach and speed.
    public record Choice(Type type, SchoolChoice school, double healthDamageScale, String combatProfile,
                         SizeClass overallClass, int durationTicks, int hitEveryTicks, float beamWidth,
                         double beamReach, ArcSize arcSize, float rollDegrees, float arcSpeedBlocksPerTick,
                         double arcReach, float arcAcceleration, int arcAccelerationDelayTicks,
                         int arcLifetimeTicks, float arcMaxSpeed, boolean arcPiercesTargets, int explosionLevel) {
        /** Derived from the scale, so a damaging stage always has the profile read() required. */
        public boolean damaging() {
            return healthDamageScale > 0.0;
        }

        Choice withSchool(SchoolChoice other) {
            return new Choice(type, other, healthDamageScale, combatProfile, overallClass, durationTicks,
                    hitEveryTicks, beamWidth, beamReach, arcSize, rollDegrees, arcSpeedBlocksPerTick, arcReach,
                    arcAcceleration, arcAccelerationDelayTicks, arcLifetimeTicks, arcMaxSpeed, arcPiercesTargets,
                    explosionLevel);
        }
    }

    private static final Set<String> ROW_FIELDS = Set.of("clip", "sourceEvent", "effects");
    private static final Set<String> FIELDS = Set.of("type", "school", "healthDamageScale", "combatProfile",
            "overallClass", "durationTicks", "hitEveryTicks", "beamWidth", "beamReach", "arcSize", "rollDegrees",
            "arcSpeedBlocksPerTick", "arcReach", "arcAcceleration", "arcAccelerationDelayTicks", "arcLifetimeTicks",
            "arcMaxSpeed", "arcPiercesTargets", "explosionLevel");
    /** Types that deal no damage of their own; a scale on them would miscount independent damage. */
    private static final Set<Type> HARMLESS = Set.of(Type.NONE, Type.TRAIL, Type.WEAPON_TRAIL, Type.COATING);

    private EffectStageConfig() {}

    /** Parses and checks the whole file; the result is immutable and keeps each key's effect order. */
    public static Map<Key, List<Choice>> read(Reader reader, RosterTimeline timeline) {
        JsonObject root;
        try {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException malformed) {
            throw new IllegalArgumentException("Malformed effect selections: " + malformed.getMessage(), malformed);
        }
        if (!root.has("selections") || !root.get("selections").isJsonArray())
            throw new IllegalArgumentException("Effect selections need a \"selections\" array");
        Map<Key, List<Choice>> out = new HashMap<>();
        int index = 0;
        for (JsonElement element : root.getAsJsonArray("selections")) {
            String where = "selection " + index++;
            JsonObject row = object(element, where);
            unknown(row, ROW_FIELDS, where);
            Key key = new Key(text(row, "clip", null, where), (int) whole(row, "sourceEvent", -1, where));
            where = key.clip() + "@" + key.sourceEvent();
            boolean inClip = checkKey(key, timeline, where);
            if (!row.has("effects") || !row.get("effects").isJsonArray() || row.getAsJsonArray("effects").isEmpty())
                throw bad(where, "needs a non-empty \"effects\" array (use {\"type\":\"NONE\"} to bind nothing)");
            List<Choice> choices = new ArrayList<>();
            for (JsonElement effect : row.getAsJsonArray("effects"))
                choices.add(choice(object(effect, where), key, timeline, inClip, where + " effect " + choices.size()));
            if (out.put(key, List.copyOf(choices)) != null) throw bad(where, "is selected twice");
        }
        return Map.copyOf(out);
    }

    /// The key must be an event the clip really fires: one of its dispatchable effects (true), or
    /// the early Frost Stomp event carried in by its incoming transition (false).
    private static boolean checkKey(Key key, RosterTimeline timeline, String where) {
        if (key.clip().isBlank()) throw bad(where, "has no clip");
        RosterTimeline.Clip clip = timeline.clip(key.clip());
        if (clip == null) throw bad(where, "names no roster clip");
        if (key.sourceEvent() < 0) throw bad(where, "has a negative source event");
        boolean inClip = clip.effects().stream().anyMatch(e -> e.sourceEvent() == key.sourceEvent()
                && e.dispatchable(clip.duration()));
        if (!inClip && !SourceArtEffects.incoming(clip, key.sourceEvent()))
            throw bad(where, "is not a dispatched effect event of that clip");
        return inClip;
    }

    private static Choice choice(JsonObject o, Key key, RosterTimeline timeline, boolean inClip, String where) {
        unknown(o, FIELDS, where);
        Type type = named(o, "type", Type.class, null, where);
        SchoolChoice school = named(o, "school", SchoolChoice.class, SchoolChoice.NONE, where);
        double scale = number(o, "healthDamageScale", 0.0, where);
        if (!Double.isFinite(scale) || scale < 0.0) throw bad(where, "healthDamageScale must be 0 or more");
        if (scale > 0.0 && HARMLESS.contains(type)) throw bad(where, type + " deals no damage; healthDamageScale must be 0");
        String profile = o.has("combatProfile") ? text(o, "combatProfile", null, where) : null;
        if (scale > 0.0) {
            if (profile == null) throw bad(where, "is damaging and needs a combatProfile");
            try {
                EffectCombatProfile.named(profile);
            } catch (IllegalArgumentException unknown) {
                throw bad(where, unknown.getMessage());
            }
        }
        float speed = (float) number(o, "arcSpeedBlocksPerTick", 3.0, where);
        Choice c = new Choice(type, school, scale, profile,
                named(o, "overallClass", SizeClass.class, SizeClass.MEDIUM, where),
                (int) whole(o, "durationTicks", 20, where), (int) whole(o, "hitEveryTicks", 4, where),
                (float) number(o, "beamWidth", 0.6, where), number(o, "beamReach", 32.0, where),
                named(o, "arcSize", ArcSize.class, ArcSize.MEDIUM, where), (float) number(o, "rollDegrees", 90.0, where),
                speed, number(o, "arcReach", 20.0, where), (float) number(o, "arcAcceleration", 0.0, where),
                (int) whole(o, "arcAccelerationDelayTicks", 0, where), (int) whole(o, "arcLifetimeTicks", 0, where),
                (float) number(o, "arcMaxSpeed", speed, where), flag(o, "arcPiercesTargets", where),
                (int) whole(o, "explosionLevel", 1, where));
        limits(c, where);
        fits(c, key, timeline, inClip, where);
        return c;
    }

    /** The ranges the stages themselves enforce when cast (SelectedArc, SelectedBeam, BlizzardFlight). */
    private static void limits(Choice c, String where) {
        int maxDuration = c.type() == Type.BEAM || c.type() == Type.BLIZZARD ? 1200 : Integer.MAX_VALUE;
        if (c.durationTicks() < 1 || c.durationTicks() > maxDuration) throw bad(where, "durationTicks out of range");
        if (c.hitEveryTicks() < 1) throw bad(where, "hitEveryTicks must be at least 1");
        if (!(c.beamWidth() > 0.0F && c.beamWidth() <= 20.0F)) throw bad(where, "beamWidth must be in (0, 20]");
        if (!(c.beamReach() > 0.0 && c.beamReach() <= 128.0)) throw bad(where, "beamReach must be in (0, 128]");
        if (!Float.isFinite(c.rollDegrees())) throw bad(where, "rollDegrees must be finite");
        if (!(c.arcSpeedBlocksPerTick() > 0.0F && c.arcSpeedBlocksPerTick() <= 32.0F))
            throw bad(where, "arcSpeedBlocksPerTick must be in (0, 32]");
        if (!(c.arcReach() > 0.0 && c.arcReach() <= 256.0)) throw bad(where, "arcReach must be in (0, 256]");
        if (!(c.arcAcceleration() >= 0.0F && c.arcAcceleration() <= 32.0F)) throw bad(where, "arcAcceleration must be in [0, 32]");
        if (c.arcAccelerationDelayTicks() < 0) throw bad(where, "arcAccelerationDelayTicks must be 0 or more");
        // A derived lifetime counts ticks to cover the reach: reach 20 at speed 3 flies 7 ticks.
        int lifetime = c.arcLifetimeTicks() == 0 ? (int) Math.ceil(c.arcReach() / c.arcSpeedBlocksPerTick())
                : c.arcLifetimeTicks();
        if (lifetime < 1 || lifetime > 1200) throw bad(where, "arc lifetime must be 1..1200 ticks");
        if (!(c.arcMaxSpeed() >= c.arcSpeedBlocksPerTick() && c.arcMaxSpeed() <= 32.0F))
            throw bad(where, "arcMaxSpeed must be between arcSpeedBlocksPerTick and 32");
        if (ExplosionSize.fromLevel(c.explosionLevel()).level() != c.explosionLevel())
            throw bad(where, "explosionLevel out of range");
    }

    /// Stages tied to one clip, school or source row. Those that sample the blade at the clip's own
    /// effect event cannot take an event carried in from the previous clip.
    private static void fits(Choice c, Key key, RosterTimeline timeline, boolean inClip, String where) {
        boolean ok = switch (c.type()) {
            case ARC, PEBBLE, REDMANES_FLAME -> inClip;
            // Beams and paths need an element; NONE and WIND carry none.
            case BEAM, PATH -> c.school() != SchoolChoice.NONE && c.school() != SchoolChoice.WIND;
            case COATING -> WeaponArtCoatings.coating(c.school().name()) != null;
            case DESTINED_DEATH -> inClip && key.clip().equals(DestinedDeathAftermath.CLIP)
                    && key.sourceEvent() == DestinedDeathAftermath.SOURCE_EVENT;
            case FIRE_AFTERSLASH -> inClip && "cursed_blood_slice".equals(timeline.clip(key.clip()).skill());
            case IGNITION -> inClip && key.clip().startsWith("biped_weapon_skill_ghostflame_ignition_");
            case PIERCING_FANG -> key.clip().equals(PiercingFang.CLIP);
            case SOURCE_ART -> SourceArtEffects.accepts(key.clip(), key.sourceEvent());
            default -> true;
        };
        if (!ok) throw bad(where, c.type() + " with school " + c.school() + " cannot play here");
    }

    private static IllegalArgumentException bad(String where, String why) {
        return new IllegalArgumentException("Effect selection " + where + ": " + why);
    }

    private static JsonObject object(JsonElement element, String where) {
        if (!element.isJsonObject()) throw bad(where, "must be an object");
        return element.getAsJsonObject();
    }

    private static void unknown(JsonObject o, Set<String> fields, String where) {
        for (String field : o.keySet()) if (!fields.contains(field)) throw bad(where, "has unknown field \"" + field + "\"");
    }

    private static String text(JsonObject o, String field, String fallback, String where) {
        JsonElement v = o.get(field);
        if (v == null) {
            if (fallback == null) throw bad(where, "needs \"" + field + "\"");
            return fallback;
        }
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) throw bad(where, field + " must be a string");
        return v.getAsString();
    }

    private static double number(JsonObject o, String field, double fallback, String where) {
        JsonElement v = o.get(field);
        if (v == null) return fallback;
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber()) throw bad(where, field + " must be a number");
        return v.getAsDouble();
    }

    private static long whole(JsonObject o, String field, long fallback, String where) {
        if (!o.has(field) && fallback < 0) throw bad(where, "needs \"" + field + "\"");
        double value = number(o, field, fallback, where);
        if (value != Math.rint(value) || Math.abs(value) > Integer.MAX_VALUE) throw bad(where, field + " must be a whole number");
        return (long) value;
    }

    private static boolean flag(JsonObject o, String field, String where) {
        JsonElement v = o.get(field);
        if (v == null) return false;
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isBoolean()) throw bad(where, field + " must be true or false");
        return v.getAsBoolean();
    }

    /** Enum values by name in any case; type has no default. */
    private static <E extends Enum<E>> E named(JsonObject o, String field, Class<E> type, E fallback, String where) {
        if (!o.has(field) && fallback == null) throw bad(where, "needs \"" + field + "\"");
        String raw = text(o, field, fallback == null ? "" : fallback.name(), where);
        try {
            return Enum.valueOf(type, raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            throw bad(where, field + " has no value \"" + raw + "\"");
        }
    }
}

package com.bk.arts.art;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The roster arts read from roster_timeline.json: every clip with its timing, and every art with
 * its stages and the routes between them. Times are seconds within a clip.
 */
public final class RosterTimeline {
    /** stages keeps file order, which is the order RosterArtSkills derives skills in. */
    public record Art(String id, String entry, Map<String, Stage> stages, List<Connection> connections) {
        /** The route leaving fromStage on branch, or null. */
        public Connection connection(String fromStage, String branch) {
            for (Connection route : connections)
                if (route.from().equals(fromStage) && route.branch().equals(branch)) return route;
            return null;
        }
    }

    /** role "end" marks a landing or recovery stage, which starts without a coating. */
    public record Stage(String key, String clip, String role) {}

    /**
     * skill and stage name the roster art and stage that play the clip; both are null for the
     * built-in weapon-art clips, which belong to no roster art.
     */
    public record Clip(String id, String skill, String stage, double duration, double transition,
                       List<Phase> phases, List<Effect> effects, List<Transition> incomingTransitions) {
        /** Every clip registers as bks_weapon_arts:biped/skill/<id>. */
        public String path() {
            return "biped/skill/" + id;
        }
    }

    /**
     * A route's window is [open, close] in seconds of the stage it leaves. NaN stands for the
     * clip's end, so a "clip_end" route opens and closes exactly when its clip finishes.
     */
    public record Connection(String from, String to, String branch, String trigger, double open, double close) {
        /**
         * True when the window meets the interval since the last tick. A press buffered before
         * the window opens fires on the first tick inside it, and a window shorter than a tick is
         * still caught: window 0.50-0.52 with ticks at 0.50 and 0.55 is seen on the second tick.
         */
        public boolean available(double previous, double clockEnd, double duration) {
            return at(open, duration) <= clockEnd && at(close, duration) >= previous;
        }

        /** Only a window already behind the time counts as expired, never one still ahead. */
        public boolean expired(double time, double duration) {
            return time > at(close, duration);
        }

        private static double at(double bound, double duration) {
            return Double.isNaN(bound) ? duration : bound;
        }
    }

    /** An effect event fires at start; end bounds its contact window and may exceed the clip. */
    public record Effect(int sourceEvent, double start, double end) {
        /** Dispatchable events fire inside the clip's own timeline. */
        public boolean dispatchable(double duration) {
            return start >= 0.0D && start <= duration;
        }
    }

    /** An attack phase: preDelay opens the attack window, contact ends weapon contact. */
    public record Phase(int sourceEvent, double preDelay, double contact, boolean weapon) {}

    /** An event window carried over from the previous clip; times are relative to this clip. */
    public record Transition(int sourceEvent, double start, double end) {}

    private final Map<String, Art> arts;
    private final Map<String, Clip> clips;

    private RosterTimeline(Map<String, Art> arts, Map<String, Clip> clips) {
        this.arts = arts;
        this.clips = clips;
    }

    public Map<String, Art> arts() {
        return arts;
    }

    /** Every clip in file order, the roster ones and the built-in weapon-art ones. */
    public Iterable<Clip> clips() {
        return clips.values();
    }

    public Art art(String artId) {
        return artId == null ? null : arts.get(artId);
    }

    public Clip clip(String clipId) {
        return clipId == null ? null : clips.get(clipId);
    }

    /** The clip a stage plays, or null when the art or the stage is unknown. */
    public Clip stage(String artId, String stageKey) {
        Art art = art(artId);
        Stage stage = art == null ? null : art.stages().get(stageKey);
        return stage == null ? null : clips.get(stage.clip());
    }

    public String stageOf(String clipId) {
        Clip clip = clip(clipId);
        return clip == null ? null : clip.stage();
    }

    /** Reads a bundled JSON resource; a missing one fails like a malformed one. */
    static JsonObject bundled(String name) {
        try (InputStream in = RosterTimeline.class.getResourceAsStream("/assets/bks_weapon_arts/" + name)) {
            if (in == null) throw new IllegalStateException("Missing bundled " + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read " + name, failure);
        }
    }

    /**
     * Parses and checks the timeline. A missing clip, a clip played by two stages, a route to an
     * unknown stage or an art id that is no resource path fails with a message naming it.
     */
    static RosterTimeline read(JsonObject root) {
        Map<String, JsonObject> raw = new LinkedHashMap<>();
        Map<String, String[]> owners = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("clips")) {
            JsonObject clip = element.getAsJsonObject();
            if (raw.put(clip.get("id").getAsString(), clip) != null)
                throw new IllegalArgumentException("Duplicate clip " + clip.get("id").getAsString());
        }
        Map<String, Art> arts = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("arts")) {
            JsonObject art = element.getAsJsonObject();
            String id = art.get("id").getAsString();
            if (!id.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Bad art id " + id);
            Map<String, Stage> stages = new LinkedHashMap<>();
            for (JsonElement entry : art.getAsJsonArray("stages")) {
                JsonObject stage = entry.getAsJsonObject();
                Stage value = new Stage(stage.get("key").getAsString(), stage.get("clip").getAsString(),
                        stage.get("role").getAsString());
                if (!raw.containsKey(value.clip()) || owners.put(value.clip(), new String[] {id, value.key()}) != null)
                    throw new IllegalArgumentException("Clip " + value.clip() + " of " + id + " is unknown or used twice");
                stages.put(value.key(), value);
            }
            List<Connection> routes = new ArrayList<>();
            for (JsonElement entry : art.has("connections") ? art.getAsJsonArray("connections") : new JsonArray()) {
                JsonObject route = entry.getAsJsonObject();
                Connection value = new Connection(route.get("from").getAsString(), route.get("to").getAsString(),
                        route.get("branch").getAsString(), route.get("trigger").getAsString(),
                        bound(route, "open", "clip_end".equals(route.get("trigger").getAsString()) ? Double.NaN : 0.0D),
                        bound(route, "close", Double.NaN));
                if (!stages.containsKey(value.from()) || !stages.containsKey(value.to()))
                    throw new IllegalArgumentException("Route " + value.from() + " -> " + value.to() + " of " + id);
                routes.add(value);
            }
            if (!stages.containsKey(art.get("entry").getAsString()))
                throw new IllegalArgumentException("Unknown entry stage of " + id);
            arts.put(id, new Art(id, art.get("entry").getAsString(), Collections.unmodifiableMap(stages),
                    List.copyOf(routes)));
        }
        Map<String, Clip> clips = new LinkedHashMap<>();
        raw.forEach((id, clip) -> {
            String[] owner = owners.getOrDefault(id, new String[2]);
            List<Phase> phases = new ArrayList<>();
            for (JsonObject phase : list(clip, "phases"))
                phases.add(new Phase(phase.get("sourceEvent").getAsInt(), phase.get("preDelay").getAsDouble(),
                        phase.get("contact").getAsDouble(), !phase.has("weapon") || phase.get("weapon").getAsBoolean()));
            List<Effect> effects = new ArrayList<>();
            for (JsonObject effect : list(clip, "effects"))
                effects.add(new Effect(effect.get("sourceEvent").getAsInt(), effect.get("start").getAsDouble(),
                        effect.get("end").getAsDouble()));
            List<Transition> incoming = new ArrayList<>();
            for (JsonObject edge : list(clip, "incoming"))
                incoming.add(new Transition(edge.get("sourceEvent").getAsInt(), edge.get("start").getAsDouble(),
                        edge.get("end").getAsDouble()));
            clips.put(id, new Clip(id, owner[0], owner[1], clip.get("duration").getAsDouble(),
                    clip.get("transition").getAsDouble(), List.copyOf(phases), List.copyOf(effects),
                    List.copyOf(incoming)));
        });
        return new RosterTimeline(Collections.unmodifiableMap(arts), Collections.unmodifiableMap(clips));
    }

    private static double bound(JsonObject route, String key, double fallback) {
        return route.has(key) ? route.get(key).getAsDouble() : fallback;
    }

    private static List<JsonObject> list(JsonObject clip, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (clip.has(key)) for (JsonElement element : clip.getAsJsonArray(key)) out.add(element.getAsJsonObject());
        return out;
    }
}

// Stand-in for Minecraft's ParticleEngine (1.20.1, SRG names): providers per particle type, live particles by render type.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class ParticleEngine {
    /** Filled by RegisterParticleProvidersEvent, which fires before any client starts; kept for the JVM's life. */
    private static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();
    /** The particle atlas is 64 x 64 slots; each texture named by a particle description takes the next one. */
    private static final int ATLAS = 64;
    private static int slots;

    private final ClientLevel level;
    private final TextureManager textures;
    private final Map<ParticleRenderType, List<Particle>> particles = new LinkedHashMap<>();
    private final List<Particle> toAdd = new ArrayList<>();

    public ParticleEngine(ClientLevel level, TextureManager textures) {
        this.level = level;
        this.textures = textures;
    }

    /** Builds the type's sprite set from assets/<ns>/particles/<path>.json and keeps the provider made from it. */
    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        PROVIDERS.put(type, registration.m_107419_(new MutableSpriteSet(sprites(type))));
    }

    private static List<TextureAtlasSprite> sprites(ParticleType<?> type) {
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ResourceLocation id = Registry.byKey(Registries.f_256890_).m_7981_(type);
        String path = id == null ? null : "/assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
        try (InputStream in = path == null ? null : ParticleEngine.class.getResourceAsStream(path)) {
            if (in != null) {
                for (JsonElement ignored : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("textures")) {
                    sprites.add(nextSprite());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad particle description " + path, e);
        }
        // A type with no description draws with the one missing-texture sprite, as vanilla does.
        if (sprites.isEmpty()) sprites.add(nextSprite());
        return sprites;
    }

    private static TextureAtlasSprite nextSprite() {
        int slot = slots++;
        float u = (slot % ATLAS) / (float) ATLAS, v = (slot / ATLAS) / (float) ATLAS;
        return new TextureAtlasSprite(u, u + 1.0F / ATLAS, v, v + 1.0F / ATLAS);
    }

    public void m_107344_(Particle particle) {
        toAdd.add(particle);
    }

    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) PROVIDERS.get(options.m_6012_());
        Particle particle = provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (particle != null) m_107344_(particle);
        return particle;
    }

    /** Ticks every live particle, drops the dead, then takes in the ones added since the last tick. */
    public void m_107388_() {
        for (List<Particle> list : particles.values()) {
            list.removeIf(p -> {
                p.m_5989_();
                return !p.m_107276_();
            });
        }
        for (Particle p : toAdd) particles.computeIfAbsent(p.m_7556_(), type -> new ArrayList<>()).add(p);
        toAdd.clear();
    }

    /** Each render type draws its particles as one batch between its begin and end. */
    public void render(Camera camera, float partialTick) {
        Tesselator tesselator = Tesselator.m_85913_();
        particles.forEach((type, list) -> {
            if (list.isEmpty()) return;
            type.m_6505_(tesselator.m_85915_(), textures);
            try {
                for (Particle p : list) p.m_5744_(tesselator.m_85915_(), camera, partialTick);
            } finally {
                type.m_6294_(tesselator);
            }
        });
    }

    public int count() {
        return particles.values().stream().mapToInt(List::size).sum();
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites;

        MutableSpriteSet(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }
    }
}

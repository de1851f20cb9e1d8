package com.bk.arts.vfx.flight;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The sprite families: each is a particle type named after it, whose frames are listed in
 * assets/bks_weapon_arts/particles/&lt;family&gt;.json. Common code, so the types exist on both sides.
 */
public final class FlightParticles {
    private FlightParticles() {}

    /** Every school has these parts, named as Flight.family names them: flight_fire_spew. */
    private static final List<String> PARTS = List.of("cloud", "ray", "spew", "afterglow");

    /** Frames per family: the aftermath families animate over 16, the flame ribbon over 10. */
    public static final Map<String, Integer> FRAMES = frames();

    private static final DeferredRegister<ParticleType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "bks_weapon_arts");

    public static final Map<String, RegistryObject<SimpleParticleType>> FAMILIES = new LinkedHashMap<>();

    static {
        for (String family : FRAMES.keySet())
            FAMILIES.put(family, TYPES.register(family, () -> new SimpleParticleType(false)));
    }

    private static Map<String, Integer> frames() {
        Map<String, Integer> frames = new LinkedHashMap<>();
        for (String family : List.of("air_streak", "air_wisp", "air_mote", "death_filament", "death_vapor"))
            frames.put(family, 16);
        frames.put("fire_flame", 10);
        frames.put("cursed_blood_trace", 1);
        for (String family : List.of("fire_ember", "fire_smoke", "frost_cloud", "frost_flake", "frost_afterglow",
                "thundercloud"))
            frames.put(family, 4);
        for (School school : School.values())
            for (String part : PARTS) frames.put("flight_" + school.name().toLowerCase(Locale.ROOT) + "_" + part, 4);
        return frames;
    }

    /** Called by WAEntities.register, before the mod bus fires registration. */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}

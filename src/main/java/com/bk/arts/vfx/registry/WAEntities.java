/*
 * Builds the mod's deferred registers for entity types and particle types, queues four entity
 * types and one trail particle per SurgePalette on them while the class initializes, and attaches
 * both registers, plus the flight particle families, to the mod event bus in register. Static
 * fields initialize in text order, so the registers must exist first and TRAILS must be filled
 * before FIRE_TRAIL reads it. The RegistryObject fields hold nothing usable until the bus has run
 * registration.
 */
package com.bk.arts.vfx.registry;

import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.flight.FlightParticles;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's entity types and particle types (the flight families register through FlightParticles). */
public final class WAEntities {
    private WAEntities() {}

    /**
     * Namespace of both registers and prefix of each entity's builder id, as in
     * "bks_weapon_arts:beam".
     */
    private static final String MOD = "bks_weapon_arts";
    /**
     * Declared above VFX to SPIKE because entity() uses it while they initialize; placed below
     * them it would still be null.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD);
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MOD);

    // Tracking ranges are in chunks: 8 covers the 128 blocks a VfxEntity draws to, 16 a beam's 256.
    public static final RegistryObject<EntityType<VfxEntity>> VFX = entity("vfx", VfxEntity::new, 0.5F, 8);
    public static final RegistryObject<EntityType<BeamEntity>> BEAM = entity("beam", BeamEntity::new, 0.5F, 16);
    public static final RegistryObject<EntityType<SurgeEntity>> SURGE = entity("surge", SurgeEntity::new, 0.25F, 8);
    public static final RegistryObject<EntityType<SpikeEntity>> SPIKE = entity("spike", SpikeEntity::new, 0.5F, 8);

    /** Each surge palette's streak (fire_trail, ice_trail, ...); FireTrailParticle's provider draws them all. */
    public static final Map<SurgePalette, RegistryObject<SimpleParticleType>> TRAILS = new EnumMap<>(SurgePalette.class);

    static {
        // Locale.ROOT keeps the lower-casing independent of the default locale, so FIRE always
        // registers as fire_trail.
        for (SurgePalette palette : SurgePalette.values())
            TRAILS.put(palette, PARTICLES.register(palette.name().toLowerCase(Locale.ROOT) + "_trail",
                    () -> new SimpleParticleType(false)));
    }

    /**
     * Must stay below the static block: read any earlier, TRAILS is still empty and this would be
     * null.
     */
    public static final RegistryObject<SimpleParticleType> FIRE_TRAIL = TRAILS.get(SurgePalette.FIRE);

    /**
     * The builder runs inside the supplier, so each EntityType is made only when the register
     * fires; size goes to both arguments of m_20699_.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> entity(String name, EntityType.EntityFactory<T> factory,
                                                                           float size, int range) {
        return ENTITIES.register(name, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC)
                .m_20699_(size, size).m_20702_(range).m_20717_(1).m_20712_(MOD + ":" + name));
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
        PARTICLES.register(modBus);
        FlightParticles.register(modBus);
    }
}

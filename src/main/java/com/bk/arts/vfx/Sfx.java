package com.bk.arts.vfx;

import com.bk.arts.vfx.flight.School;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/// The mod's sound events and their playback. Every event is bks_weapon_arts:reviewed.* and
/// sounds.json points each at a vanilla sound, so no audio ships with the mod.
public final class Sfx {
    public enum Family { FIRE }

    public enum Moment { BREATH }

    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "bks_weapon_arts");

    static {
        for (String path : List.of("reviewed.fire.breath", "reviewed.fire.swing", "reviewed.fire.impact",
                "reviewed.death.swing", "reviewed.death.impact", "reviewed.holy.launch", "reviewed.holy.impact",
                "reviewed.ignition.launch", "reviewed.ignition.impact", "reviewed.ignition.explosion",
                "reviewed.skill.launch", "reviewed.skill.swing", "reviewed.skill.impact", "reviewed.skill.explosion",
                "reviewed.charge.fire", "reviewed.charge.frost", "reviewed.charge.lightning", "reviewed.charge.holy",
                "reviewed.charge.dark", "reviewed.charge.blood", "reviewed.charge.poison"))
            SOUNDS.register(path, () -> SoundEvent.m_262824_(new ResourceLocation("bks_weapon_arts", path)));
    }

    private Sfx() {}

    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }

    /** The family's moment, for example reviewed.fire.breath, at the given volume. */
    public static void moment(ServerLevel level, Vec3 at, Family family, Moment moment, float volume) {
        play(level, at, "reviewed." + family.name().toLowerCase(Locale.ROOT) + "."
                + moment.name().toLowerCase(Locale.ROOT), volume, 1.0F);
    }

    /** The registered event at that path, or null when it is not (yet) registered. */
    static SoundEvent event(String path) {
        return BuiltInRegistries.f_256894_.m_6612_(new ResourceLocation("bks_weapon_arts", path)).orElse(null);
    }

    /** Broadcasts to players near at; an unknown path plays nothing. */
    static void play(ServerLevel level, Vec3 at, String path, float volume, float pitch) {
        SoundEvent event = event(path);
        if (event != null) level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, event, SoundSource.PLAYERS,
                volume, pitch);
    }

    /** One shared event per moment is voiced per school by pitch: dark schools low, bright ones high. */
    static float pitch(School school) {
        return switch (school) {
            case DEATH -> 0.7F;
            case DARK -> 0.75F;
            case GRAVITY -> 0.8F;
            case BLOOD -> 0.85F;
            case FIRE -> 0.9F;
            case HOLY -> 1.1F;
            case FROST -> 1.15F;
            case GLINT -> 1.2F;
            case WIND -> 1.25F;
            case LIGHTNING -> 1.3F;
            default -> 1.0F;
        };
    }
}

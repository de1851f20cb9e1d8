// Stand-in for Minecraft's SoundEvents (1.20.1, SRG names): the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11886_ = register("item.elytra.flying");

    private static SoundEvent register(String path) {
        SoundEvent sound = SoundEvent.m_262824_(new ResourceLocation(path));
        Registry.byKey(Registries.f_256840_).register(sound.m_11660_(), sound);
        return sound;
    }
}

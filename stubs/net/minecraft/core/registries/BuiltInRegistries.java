// Stand-in for Minecraft's BuiltInRegistries (1.20.1, SRG names).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = Registry.byKey(Registries.f_256913_);
    public static final Registry<EntityType<?>> f_256780_ = Registry.byKey(Registries.f_256939_);
    public static final Registry<ParticleType<?>> f_257034_ = Registry.byKey(Registries.f_256890_);
    public static final Registry<SoundEvent> f_256894_ = Registry.byKey(Registries.f_256840_);
}

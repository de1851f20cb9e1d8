// Stand-in for Minecraft's Registry (1.20.1, SRG names): one concrete class, looked up by key.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    /// Data-driven registries (damage types) read a missing entry from the class path on first use.
    public Function<ResourceLocation, T> loader;

    // Vanilla content registers itself when its holder classes load; they load with the first registry.
    static {
        for (String holder : new String[]{"net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.world.damagesource.DamageTypes"}) {
            try {
                Class.forName(holder);
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    private Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /**
     * Registration here is never frozen; vanilla rejects writes once a registry has been frozen
     * after loading.
     */
    public synchronized void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
    }

    /**
     * An unknown id gives null here in every registry; vanilla's item and entity-type registries
     * are defaulted and give air and pig instead.
     */
    public synchronized T m_7745_(ResourceLocation id) {
        T value = byId.get(id);
        if (value == null && loader != null && id != null && (value = loader.apply(id)) != null) register(id, value);
        return value;
    }

    public synchronized ResourceLocation m_7981_(T value) { return byValue.get(value); }

    public synchronized Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    public Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }

    public Holder.Reference<T> m_246971_(ResourceKey<T> entry) {
        T value = m_7745_(entry.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + key.m_135782_() + ": " + entry.m_135782_());
        return new Holder.Reference<>(value);
    }
}

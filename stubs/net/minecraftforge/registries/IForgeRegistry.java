// Stand-in for Forge's IForgeRegistry: a view over Minecraft's Registry of the same key.
package net.minecraftforge.registries;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<? extends Registry<V>> getRegistryKey();

    default ResourceLocation getKey(V value) { return Registry.byKey(getRegistryKey()).m_7981_(value); }

    default Set<ResourceLocation> getKeys() { return Registry.byKey(getRegistryKey()).m_6566_(); }
}

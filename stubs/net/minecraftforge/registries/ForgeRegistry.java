// Stand-in for Forge's ForgeRegistry: the IForgeRegistry view of one Minecraft Registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<? extends Registry<V>> key;

    public ForgeRegistry(ResourceKey<? extends Registry<V>> key) { this.key = key; }

    @Override
    public ResourceKey<? extends Registry<V>> getRegistryKey() { return key; }
}

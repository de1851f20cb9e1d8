// Stand-in for Minecraft's RegistryAccess (1.20.1, SRG names): every registry is the global one.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    RegistryAccess BUILTIN = new RegistryAccess() {};

    @SuppressWarnings({"unchecked", "rawtypes"})
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return Registry.byKey((ResourceKey) key);
    }
}

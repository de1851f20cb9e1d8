// Stand-in for Minecraft's Item (1.20.1, SRG names).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    /**
     * Ignores the properties, unlike Minecraft's Item, which keeps their stack size.
     */
    public Item(Properties properties) {
    }

    @Override public String toString() {
        ResourceLocation id = Registry.byKey(Registries.f_256913_).m_7981_(this);
        return id == null ? "unregistered item" : id.m_135815_();
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}

// Stand-in for Minecraft's EntityRendererProvider (1.20.1, SRG names).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer is built with; vanilla's models, fonts and item renderer have no stand-in, so it is empty. */
    class Context {
    }
}

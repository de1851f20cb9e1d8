// Stand-in for Minecraft's EntityRenderDispatcher (1.20.1, SRG names): the renderer of each entity type, and the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Camera f_114358_;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;

    public EntityRenderDispatcher(Camera camera) {
        this.f_114358_ = camera;
        this.renderers = EntityRenderers.m_174049_(new EntityRendererProvider.Context());
    }

    /** Null for a type with no registered renderer (the host's own types here have none). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Draws the entity with its renderer at (x, y, z) relative to the camera. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poses, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        poses.m_85836_();
        poses.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poses, buffers, light);
        poses.m_85849_();
    }
}

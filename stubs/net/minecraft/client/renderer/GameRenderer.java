// Stand-in for Minecraft's GameRenderer (1.20.1, SRG names): holds the camera and draws one frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    /**
     * One frame: every client entity that has a renderer and is within its render distance, then every particle.
     * Returns the vertices drawn.
     */
    public long render(float partialTick) {
        mainCamera.setup(minecraft.f_91074_);
        long before = RenderSystem.drawnVertices();
        Vec3 cam = mainCamera.m_90583_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        PoseStack poses = new PoseStack();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (Entity e : minecraft.f_91073_.entities()) {
            if (dispatcher.m_114382_(e) == null || !e.m_6783_(e.m_20182_().m_82557_(cam))) continue;
            dispatcher.m_114384_(e, e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_,
                    e.m_146908_(), partialTick, poses, buffers, LightTexture.m_109885_(0, 15));
        }
        buffers.m_109911_();
        minecraft.f_91061_.render(mainCamera, partialTick);
        return RenderSystem.drawnVertices() - before;
    }
}

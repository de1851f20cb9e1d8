/*
 * Registers one renderer per mod entity type during the RegisterRenderers event, and draws two of
 * them. Aftermath hands VFX entities to SlashAftermathDraw. Spike's render reads the spike's
 * extension, turns the pose stack by yaw and tilt, and emits one or two four-sided frustums into
 * the solid-glass buffer through frustum and vertex. The pose stack is pushed and popped around
 * each spike, so no transform carries over to later entities.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.registry.WAEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A renderer for every mod entity type. Beams draw with particles from their own tick and surges
 * as client flight scripts, so both get a renderer that draws nothing.
 */
public final class VfxRenderers {
    private VfxRenderers() {}

    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/misc/white.png");

    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WAEntities.VFX.get(), Aftermath::new);
        event.registerEntityRenderer(WAEntities.BEAM.get(), NoopRenderer::new);
        event.registerEntityRenderer(WAEntities.SURGE.get(), NoopRenderer::new);
        event.registerEntityRenderer(WAEntities.SPIKE.get(), Spike::new);
    }

    private static final class Aftermath extends EntityRenderer<VfxEntity> {
        Aftermath(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(VfxEntity entity, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers,
                            int light) {
            SlashAftermathDraw.render(entity, poses, buffers, partialTick);
        }

        @Override
        public ResourceLocation m_5478_(VfxEntity entity) {
            return WHITE;
        }
    }

    /**
     * A four-sided spike in glass: the body block's part tapers to 78% of the height and the cap
     * block's part is the pyramid on top (a spike without a cap tapers all the way). Its base is
     * 0.32 of its height across.
     */
    private static final class Spike extends EntityRenderer<SpikeEntity> {
        private static final int BODY = 0xBFE4FF, CAP = 0xF4FAFF;

        Spike(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(SpikeEntity spike, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers,
                            int light) {
            // Nothing is drawn at zero or negative extension, and the return comes before the
            // push, so the stack stays balanced.
            float out = spike.extension(partialTick);
            if (out <= 0.0F) return;
            poses.m_85836_();
            // Yaw goes on first, so the X/Z tilt that follows acts in the spike's yawed frame.
            poses.m_252781_(Axis.f_252436_.m_252977_(-spike.yaw()));
            poses.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(spike.tiltX()), 0.0F,
                    (float) Math.toRadians(spike.tiltZ())));
            Matrix4f pose = poses.m_85850_().m_252922_();
            Matrix3f normal = poses.m_85850_().m_252943_();
            VertexConsumer glass = buffers.m_6299_(VfxRenderTypes.solidGlass());
            // Only the height grows with extension, while the radius comes from the full height,
            // so a spike rises at a fixed width. Example: height 2 at half extension gives h 1 and
            // r 0.32, with the base sunk below the entity origin by sink.
            float base = -spike.sink(), h = spike.height() * out, r = 0.16F * spike.height();
            // Traced with h 1 and r 0.32 and a cap: the body runs from 0 to 0.78 and narrows to
            // radius 0.0704, then the cap closes to a point at 1.0. With no cap, neck 1 makes the
            // top radius 0, so the body itself ends in a point.
            float neck = spike.capBlock().isEmpty() ? 1.0F : 0.78F;
            frustum(glass, pose, normal, base, base + h * neck, r, r * (1.0F - neck), BODY, 0.8F);
            if (neck < 1.0F) frustum(glass, pose, normal, base + h * neck, base + h, r * (1.0F - neck), 0.0F, CAP, 0.95F);
            poses.m_85849_();
        }

        /** Four side faces from a square of half-diagonal r0 at y0 to one of r1 at y1 (0 makes a point). */
        private static void frustum(VertexConsumer out, Matrix4f pose, Matrix3f normal, float y0, float y1, float r0,
                                    float r1, int rgb, float alpha) {
            // Corners sit on the axes at quarter turns, so r0 and r1 are half-diagonals. Each face
            // takes one flat horizontal normal at its middle angle, and the slope is ignored.
            for (int side = 0; side < 4; side++) {
                double a = side * Math.PI / 2.0, b = a + Math.PI / 2.0, mid = a + Math.PI / 4.0;
                float nx = (float) Math.cos(mid), nz = (float) Math.sin(mid);
                // Two bottom corners, then the top ones in reverse order, keep each quad's winding
                // consistent.
                vertex(out, pose, normal, (float) Math.cos(a) * r0, y0, (float) Math.sin(a) * r0, nx, nz, rgb, alpha);
                vertex(out, pose, normal, (float) Math.cos(b) * r0, y0, (float) Math.sin(b) * r0, nx, nz, rgb, alpha);
                vertex(out, pose, normal, (float) Math.cos(b) * r1, y1, (float) Math.sin(b) * r1, nx, nz, rgb, alpha);
                vertex(out, pose, normal, (float) Math.cos(a) * r1, y1, (float) Math.sin(a) * r1, nx, nz, rgb, alpha);
            }
        }

        private static void vertex(VertexConsumer out, Matrix4f pose, Matrix3f normal, float x, float y, float z,
                                   float nx, float nz, int rgb, float alpha) {
            // The UV is a fixed 0.5 because the glass type is untextured, and 15728880 is the
            // full-bright light the render type is meant to show.
            out.m_252986_(pose, x, y, z)
                    .m_85950_((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, alpha)
                    .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                    .m_252939_(normal, nx, 0.0F, nz).m_5752_();
        }

        /** The body block's texture, as the block itself would be drawn. */
        @Override
        public ResourceLocation m_5478_(SpikeEntity spike) {
            // blockId must parse as a resource id. For example, "minecraft:ice" becomes
            // minecraft:textures/block/ice.png.
            ResourceLocation block = new ResourceLocation(spike.blockId());
            return new ResourceLocation(block.m_135827_(), "textures/block/" + block.m_135815_() + ".png");
        }
    }
}

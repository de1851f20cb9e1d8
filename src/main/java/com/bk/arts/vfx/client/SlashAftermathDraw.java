/*
 * Renders a slash entity's afterimage by writing the quads that SlashAftermath.emit produces as
 * vertices in a rotated pose. render picks an aftermath kind from the entity's style and limits
 * the arc count by the kind's maximum and the rounded extent, halving it when Flight.halved
 * reports true. Each emitted quad is tinted by the entity color (except for destined death) and
 * faded by the clamped intensity before its four corners are written.
 */
package com.bk.arts.vfx.client;

import com.bk.arts.vfx.effect.SlashAftermath;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.flight.Flight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a slash entity's afterimage using {@link SlashAftermath}'s animated arcs.
 */
public final class SlashAftermathDraw {

    private SlashAftermathDraw() {}

    /**
     * Any style other than the two waterfowl styles falls back to DESTINED_DEATH.
     */
    static SlashAftermath.Kind kind(VfxEntity entity) {
        return switch (entity.getStyle()) {
            case WATERFOWL_AFTERMATH -> SlashAftermath.Kind.WATERFOWL;
            case WATERFOWL_FINISHER -> SlashAftermath.Kind.WATERFOWL_FINISHER;
            default -> SlashAftermath.Kind.DESTINED_DEATH;
        };
    }

    /**
     * Draws the afterimage for {@code entity}, or nothing if its style carries no aftermath. The arc count follows the slash extent, halved when
     * {@link Flight#halved} is set.
     */
    public static void render(VfxEntity entity, PoseStack poses, MultiBufferSource buffers, float partialTick) {
        if (!entity.getStyle().aftermath()) {
            return;
        }
        SlashAftermath.Kind kind = kind(entity);
        // Clamped to at least 1 and at most the kind's arc count; with an arc count of 5, extent
        // 2.6 rounds to 3 arcs, and extent 0.2 still gives one.
        int arcs = Math.max(1, Math.min(SlashAftermath.arcCount(kind), Math.round(entity.getExtent())));
        if (Flight.halved.getAsBoolean()) {
            // Rounds up, so 3 arcs become 2 and 1 stays 1.
            arcs = Math.max(1, (arcs + 1) / 2);
        }

        // The yaw and roll rotations apply only inside this push, which the pop after emit undoes
        // so the caller's pose comes back unchanged.
        poses.m_85836_();
        poses.m_252781_(Axis.f_252436_.m_252977_(entity.getYaw()));
        poses.m_252781_(Axis.f_252403_.m_252977_(entity.getRoll()));
        Matrix4f pose = poses.m_85850_().m_252922_();
        Matrix3f normal = poses.m_85850_().m_252943_();
        VertexConsumer consumer = buffers.m_6299_(VfxRenderTypes.solidGlass());
        // Clamped to 0..1 so it can only scale each corner's alpha down.
        float intensity = Math.max(0.0f, Math.min(1.0f, entity.getIntensity()));

        SlashAftermath.emit(kind, entity.getAge(partialTick), entity.getFrom(), arcs, (rgb, a0, a1, a2, a3, nx, ny, nz, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3) -> {
            if (kind != SlashAftermath.Kind.DESTINED_DEATH) {
                // Tint by the slash color; destined death keeps its own colors.
                int tint = entity.getColor();
                // Each channel is multiplied by the tint's channel over 255 with integer division;
                // red 200 with tint red 128 gives 100.
                rgb = ((rgb >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255 << 16
                        | (((rgb >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255) << 8
                        | ((rgb & 0xFF) * (tint & 0xFF) / 255);
            }
            vertex(consumer, pose, normal, x0, y0, z0, nx, ny, nz, rgb, a0 * intensity);
            vertex(consumer, pose, normal, x1, y1, z1, nx, ny, nz, rgb, a1 * intensity);
            vertex(consumer, pose, normal, x2, y2, z2, nx, ny, nz, rgb, a2 * intensity);
            vertex(consumer, pose, normal, x3, y3, z3, nx, ny, nz, rgb, a3 * intensity);
        });
        poses.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, double x, double y, double z, double nx, double ny, double nz, int rgb, float alpha) {
        // Every vertex gets the same UV and the full-bright light value, so its look here depends
        // on color, alpha and normal.
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_85950_(((rgb >> 16) & 0xFF) / 255.0f, ((rgb >> 8) & 0xFF) / 255.0f, (rgb & 0xFF) / 255.0f, alpha)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, (float) nx, (float) ny, (float) nz)
                .m_5752_();
    }
}

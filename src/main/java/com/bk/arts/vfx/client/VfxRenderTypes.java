package com.bk.arts.vfx.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/** Render types of the VFX entities. */
public final class VfxRenderTypes {
    private VfxRenderTypes() {}

    /**
     * Untextured, full-bright glass: quads in the entity format SlashAftermathDraw emits (position,
     * colour, uv, overlay, light, normal), blended, seen from both sides, and writing no depth so
     * overlapping arcs don't hide each other.
     */
    private static final RenderType SOLID_GLASS = new RenderType("bks_weapon_arts_solid_glass",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true, () -> {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
    }, () -> {
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }) {
    };

    public static RenderType solidGlass() {
        return SOLID_GLASS;
    }
}

// Stand-in for Blaze3D's BufferBuilder (1.20.1, SRG names): counts the vertices written between begin and end.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertices;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        vertices = 0;
    }

    public boolean m_85732_() {
        return building;
    }

    /** Ends the batch and hands its vertices to RenderSystem; returns how many there were. */
    public int end() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        RenderSystem.draw(vertices);
        return vertices;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_86008_(int overlay) { return this; }
    @Override public VertexConsumer m_85969_(int light) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices++;
    }
}

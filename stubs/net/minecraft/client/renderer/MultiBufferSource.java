// Stand-in for Minecraft's MultiBufferSource (1.20.1, SRG names): one counting builder per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder builder = builders.computeIfAbsent(type, t -> new BufferBuilder());
            if (!builder.m_85732_()) builder.m_166779_(type.mode, type.format);
            return builder;
        }

        /** endBatch: every open batch is drawn with its type. */
        public void m_109911_() {
            builders.forEach((type, builder) -> {
                if (builder.m_85732_()) type.draw(builder);
            });
        }
    }
}

// Stand-in for Minecraft's RenderType (1.20.1): a named vertex format and mode with its state set-up and clear.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType {
    private final String name;
    final VertexFormat format;
    final VertexFormat.Mode mode;
    private final Runnable setup;
    private final Runnable clear;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.setup = setup;
        this.clear = clear;
    }

    /** Draws a finished batch between this type's state set-up and clear, as vanilla's end does. */
    void draw(BufferBuilder builder) {
        setup.run();
        try {
            builder.end();
        } finally {
            clear.run();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}

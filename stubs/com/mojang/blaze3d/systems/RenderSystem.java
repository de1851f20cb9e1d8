// Stand-in for Blaze3D's RenderSystem (1.20.1): no GPU; it keeps the depth-write state and counts drawn vertices.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean depthWrite = true;
    private static long drawnVertices;

    public static void depthMask(boolean write) {
        depthWrite = write;
    }

    public static boolean depthWrite() {
        return depthWrite;
    }

    // Blending and face culling change only how pixels come out; with no GPU they leave nothing to count.
    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableCull() {}

    public static void disableCull() {}

    /** A finished buffer "reaches the GPU": its vertices join the running total a frame reads. */
    public static void draw(int vertices) {
        drawnVertices += vertices;
    }

    public static long drawnVertices() {
        return drawnVertices;
    }
}

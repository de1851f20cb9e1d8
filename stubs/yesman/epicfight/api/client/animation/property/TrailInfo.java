// Stand-in for Epic Fight's TrailInfo: how a weapon's swing trail looks.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

/// Negative colours and lights, and non-positive counts, mean "not set".
public record TrailInfo(InteractionHand hand, Vec3 start, Vec3 end, float rCol, float gCol, float bCol,
                        int trailLifetime, int interpolateCount, int blockLight, int skyLight, ResourceLocation texturePath) {
    public Builder unpackAsBuilder() {
        Builder builder = new Builder().startPos(start).endPos(end).r(rCol).g(gCol).b(bCol).lifetime(trailLifetime)
                .interpolations(interpolateCount).blockLight(blockLight).skyLight(skyLight).texture(texturePath);
        builder.hand = hand;
        return builder;
    }

    public static class Builder {
        private InteractionHand hand;
        private Vec3 start, end;
        private float r, g, b;
        private int lifetime, interpolations, blockLight, skyLight;
        private ResourceLocation texture;

        public Builder startPos(Vec3 start) { this.start = start; return this; }

        public Builder endPos(Vec3 end) { this.end = end; return this; }

        public Builder r(float r) { this.r = r; return this; }

        public Builder g(float g) { this.g = g; return this; }

        public Builder b(float b) { this.b = b; return this; }

        public Builder lifetime(int lifetime) { this.lifetime = lifetime; return this; }

        public Builder interpolations(int interpolations) { this.interpolations = interpolations; return this; }

        public Builder texture(ResourceLocation texture) { this.texture = texture; return this; }

        public Builder blockLight(int blockLight) { this.blockLight = blockLight; return this; }

        public Builder skyLight(int skyLight) { this.skyLight = skyLight; return this; }

        public TrailInfo create() {
            return new TrailInfo(hand, start, end, r, g, b, lifetime, interpolations, blockLight, skyLight, texture);
        }
    }
}

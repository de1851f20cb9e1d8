// Stand-in for Epic Fight's RenderItemBase: an item's patched renderer and its trail.
package yesman.epicfight.client.renderer.patched.item;

import yesman.epicfight.api.client.animation.property.TrailInfo;

public class RenderItemBase {
    private final TrailInfo trailInfo;

    public RenderItemBase(TrailInfo trailInfo) {
        this.trailInfo = trailInfo;
    }

    /// Null when the item draws no trail.
    public TrailInfo trailInfo() { return trailInfo; }
}

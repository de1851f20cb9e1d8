// Stand-in for Epic Fight's DynamicAnimation: a clip with a total time and a pose at each time.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    private final boolean repeat;
    private final float totalTime;

    /// The convert (blend-in) time is not kept: nothing blends here.
    protected DynamicAnimation(float convertTime, boolean repeat, float totalTime) {
        this.repeat = repeat;
        this.totalTime = totalTime;
    }

    public abstract ResourceLocation getRegistryName();

    public float getTotalTime() { return totalTime; }

    public boolean isRepeat() { return repeat; }

    /// The stand-in plays no transition links.
    public boolean isLinkAnimation() { return false; }

    /// Every clip swings Tool_R about the vertical axis from +60° to -60° over its total time, so a
    /// 1 s clip holds it at +30° at 0.25 s. A clip with no time leaves the bind pose.
    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        Pose pose = new Pose();
        if (totalTime > 0F) {
            float progress = Math.max(0F, Math.min(1F, time / totalTime));
            pose.putJointRotation("Tool_R", new OpenMatrix4f().rotateDeg(60F - 120F * progress, Vec3f.Y_AXIS));
        }
        return pose;
    }
}

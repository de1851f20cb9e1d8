// Stand-in for Epic Fight's OpenMatrix4f, on org.joml's Matrix4f.
package yesman.epicfight.api.utils.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class OpenMatrix4f extends Matrix4f {
    /// this × rotation, like Epic Fight's.
    public OpenMatrix4f rotateDeg(float degrees, Vec3f axis) {
        rotate((float) Math.toRadians(degrees), axis);
        return this;
    }

    /// this × right.
    public OpenMatrix4f mulBack(OpenMatrix4f right) {
        mul(right);
        return this;
    }

    /// left × this.
    public OpenMatrix4f mulFront(OpenMatrix4f left) {
        mulLocal(left);
        return this;
    }

    /// Transforms a point (w = 1).
    public static Vec3 transform(OpenMatrix4f matrix, Vec3 vec) {
        Vector3f v = matrix.transformPosition(new Vector3f((float) vec.f_82479_, (float) vec.f_82480_, (float) vec.f_82481_));
        return new Vec3(v.x, v.y, v.z);
    }
}

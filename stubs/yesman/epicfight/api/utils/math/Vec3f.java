// Stand-in for Epic Fight's Vec3f, on org.joml's Vector3f.
package yesman.epicfight.api.utils.math;

import org.joml.Vector3f;

public class Vec3f extends Vector3f {
    public static final Vec3f Y_AXIS = new Vec3f(0F, 1F, 0F);

    public Vec3f(float x, float y, float z) {
        super(x, y, z);
    }
}

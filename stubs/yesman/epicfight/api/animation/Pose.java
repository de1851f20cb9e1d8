// Stand-in for Epic Fight's Pose: the local rotations of the joints an animation moves.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Pose {
    private final Map<String, OpenMatrix4f> rotations = new HashMap<>();

    public Pose putJointRotation(String joint, OpenMatrix4f rotation) {
        rotations.put(joint, rotation);
        return this;
    }

    /// Null for a joint the pose leaves in its bind position.
    public OpenMatrix4f getJointRotation(String joint) { return rotations.get(joint); }
}

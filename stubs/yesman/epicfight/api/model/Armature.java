// Stand-in for Epic Fight's Armature: a joint tree that turns a pose into joint transforms.
package yesman.epicfight.api.model;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
    public final Joint rootJoint;
    private final Map<String, Joint> joints = new HashMap<>();

    public Armature(Joint rootJoint, Joint... others) {
        this.rootJoint = rootJoint;
        joints.put(rootJoint.getName(), rootJoint);
        for (Joint joint : others) {
            joints.put(joint.getName(), joint);
        }
    }

    public Joint searchJointByName(String name) { return joints.get(name); }

    /// The joint's transform in model space: from the root down, each joint moves by its offset and
    /// then turns by its pose rotation.
    public OpenMatrix4f getBoundTransformFor(Pose pose, Joint joint) {
        OpenMatrix4f local = new OpenMatrix4f();
        local.translate(joint.getOffset());
        OpenMatrix4f rotation = pose.getJointRotation(joint.getName());
        if (rotation != null) {
            local.mulBack(rotation);
        }
        return joint.getParent() == null ? local : getBoundTransformFor(pose, joint.getParent()).mulBack(local);
    }
}

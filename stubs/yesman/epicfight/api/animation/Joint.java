// Stand-in for Epic Fight's Joint: a named bone placed at an offset from its parent.
package yesman.epicfight.api.animation;

import org.joml.Vector3f;

public class Joint {
    public static final Joint EMPTY = new Joint("empty", null, 0F, 0F, 0F);

    private final String name;
    private final Joint parent;
    private final Vector3f offset;

    public Joint(String name, Joint parent, float x, float y, float z) {
        this.name = name;
        this.parent = parent;
        this.offset = new Vector3f(x, y, z);
    }

    public String getName() { return name; }

    public Joint getParent() { return parent; }

    public Vector3f getOffset() { return offset; }
}

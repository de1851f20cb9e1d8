// Stand-in for Minecraft's Camera (1.20.1, SRG names): at its entity's eye, turned by the entity's yaw and pitch.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();

    /** Vanilla's rotation: yaw about -Y, then pitch about X, in radians. */
    public void setup(Entity entity) {
        this.entity = entity;
        this.position = entity.m_146892_();
        this.rotation.rotationYXZ(-entity.m_146908_() * ((float) Math.PI / 180F),
                entity.m_146909_() * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Entity m_90592_() {
        return entity;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}

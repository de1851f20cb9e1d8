// Stand-in for Minecraft's Options (1.20.1, SRG names): only the camera type, third person by default.
package net.minecraft.client;

public class Options {
    private CameraType cameraType = CameraType.THIRD_PERSON_BACK;

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }
}

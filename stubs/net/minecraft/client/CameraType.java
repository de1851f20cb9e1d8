// Stand-in for Minecraft's CameraType (1.20.1, SRG names).
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK;

    public boolean m_90612_() {
        return this == FIRST_PERSON;
    }
}

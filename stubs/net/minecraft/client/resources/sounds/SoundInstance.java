// Stand-in for Minecraft's SoundInstance (1.20.1, SRG names).
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    float m_7769_();

    enum Attenuation { LINEAR }
}

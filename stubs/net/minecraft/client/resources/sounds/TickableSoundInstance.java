// Stand-in for Minecraft's TickableSoundInstance (1.20.1, SRG names): ticked by the SoundManager until stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}

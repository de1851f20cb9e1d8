// Stand-in for Minecraft's SoundManager (1.20.1, SRG names): no audio device; it keeps and ticks what plays.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (!playing.contains(sound)) playing.add(sound);
    }

    /**
     * Tickable sounds tick until they stop. The rest are one-shots whose length this stand-in does not know: they
     * count as playing until the next tick.
     */
    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) tickable.m_7788_();
        }
        playing.removeIf(sound -> !(sound instanceof TickableSoundInstance tickable) || tickable.m_7801_());
    }

    public int count() {
        return playing.size();
    }
}

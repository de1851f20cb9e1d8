package com.bk.arts.vfx.flight;

import java.util.function.BooleanSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * A looping sound that fades out once it is no longer active.
 *
 * <h2>Volume</h2>
 * The charge cue plays at 50% of its volume, every other cue at 25%.
 *
 * <h2>Fade contract</h2>
 * Release {@link #finish() begins} a short amplitude ramp, after which the sound
 * stops. Leaving the valid world stops it at once.
 */
public abstract class FadingLoopSound extends AbstractTickableSoundInstance {

    /** Client ticks from release to silence. */
    public static final int RELEASE_TICKS = 4;
    /** Volume scale of the charge cue. */
    public static final float CHARGE_VOLUME = 0.5F;

    private final BooleanSupplier active;
    private final BooleanSupplier validWorld;
    /**
     * -1 means no release has started. 0 or more counts ticks since release.
     */
    private int releaseTicks = -1;
    private float releaseVolume;
    private final float schoolVolume;

    protected FadingLoopSound(
            final SoundEvent sound,
            final SoundSource source,
            final BooleanSupplier active,
            final BooleanSupplier validWorld
    ) {
        super(sound, source, SoundInstance.m_235150_());
        // The charge cue plays at half volume, every other cue at a quarter.
        this.schoolVolume = sound.m_11660_().m_135815_().equals("reviewed.charge.fire")
                ? CHARGE_VOLUME : 0.25F;
        this.active = active;
        this.validWorld = validWorld;
        // The sound loops with no delay between repeats.
        this.f_119578_ = true;
        this.f_119579_ = 0;
    }

    /** Begin this sound's own decay and arrange removal after it is silent. */
    public final void finish() {
        // Repeat calls are ignored, so the ramp always starts from the volume at the first
        // release.
        if (this.releaseTicks >= 0) {
            return;
        }
        this.releaseVolume = this.f_119573_;
        this.releaseTicks = 0;
    }

    @Override
    public float m_7769_() {
        // The school scale is applied on every read, so subclasses set their volume field
        // unscaled.
        return super.m_7769_() * this.schoolVolume;
    }

    /** Coordinates are assigned by the subclass through the audio fields. */
    protected void updatePosition() {}

    @Override
    public final void m_7788_() {
        // Position updates first, even on the tick the sound is stopped.
        this.updatePosition();
        if (!this.validWorld.getAsBoolean()) {
            // Leaving the valid world stops the sound at once, with no ramp.
            this.m_119609_();
            return;
        }
        if (!this.active.getAsBoolean()) {
            this.finish();
        }
        if (this.releaseTicks >= 0) {
            // Starting from volume 1.0, ticks 1 to 4 give 0.75, 0.5, 0.25 and 0, and the sound
            // stops on tick 4.
            final float fraction = Math.max(0.0F, 1.0F - ++this.releaseTicks / (float) RELEASE_TICKS);
            this.f_119573_ = this.releaseVolume * fraction;
            if (this.releaseTicks >= RELEASE_TICKS) this.m_119609_();
        }
    }
}

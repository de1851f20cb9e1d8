package com.bk.arts.vfx.effect;

/// Beat clocks for staged spectacles. A beat pins the release token an effect should wait on and
/// the token's elapsed ticks at that beat, so a charge counts from the beat rather than from the
/// start of the animation.
public final class Spectacle {
    public record ReleaseClock(AnimationRelease.Token token, int beatTick) {}

    private Spectacle() {}

    /// The clock of the beat whose code is running now, or null outside one. No staged beat runs
    /// in this mod, so callers always take their own animation release (BeamEntity.spawn).
    public static ReleaseClock releaseClock() {
        return null;
    }
}

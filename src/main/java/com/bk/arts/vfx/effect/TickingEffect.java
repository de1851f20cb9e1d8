package com.bk.arts.vfx.effect;

/// A server effect that EffectTicker ticks once at the end of every server tick.
///
/// It holds this one method and nothing else: inner and anonymous implementers call their
/// enclosing classes' static helpers (hit, threat, explode, radiusAt, ...) by simple name, and a
/// member of the same name here would shadow them.
@FunctionalInterface
public interface TickingEffect {
    /** Returns true when the effect is done and should be dropped. */
    boolean tick();
}

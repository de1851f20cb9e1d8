/*
 * Keeps every TickingEffect in a static list and runs each one once at the end of every server
 * tick; an effect whose tick returns true is removed. Effects added while that list is being
 * iterated go to PENDING and are merged after the pass, so the list is never changed during
 * iteration and new effects first tick on the next server tick. Both lists are emptied when the
 * server stops.
 */
package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Shared effect scheduler: ticks every live effect once at the end of each server tick. */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts")
public final class EffectTicker {
    private static final List<TickingEffect> ACTIVE = new ArrayList<>();
    private static final List<TickingEffect> PENDING = new ArrayList<>();
    /**
     * True only inside the removeIf pass; add uses it to pick a list.
     */
    private static boolean ticking;

    public static void add(TickingEffect effect) {
        if (ticking) {
            PENDING.add(effect);
        } else {
            ACTIVE.add(effect);
        }
    }

    /** Live effects plus those added during the current server tick. */
    static List<TickingEffect> snapshot() {
        // Copies both lists into an unmodifiable list, so callers may iterate while effects are
        // added or removed.
        List<TickingEffect> effects = new ArrayList<>(ACTIVE);
        effects.addAll(PENDING);
        return List.copyOf(effects);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs effects; with nothing live or pending the handler returns early.
        if (event.phase != TickEvent.Phase.END || (ACTIVE.isEmpty() && PENDING.isEmpty())) return;
        ticking = true;
        // The finally block resets the flag even if an effect throws, so later adds aren't stuck
        // in PENDING.
        try {
            ACTIVE.removeIf(TickingEffect::tick);
        } finally {
            ticking = false;
        }
        // Effects added during the pass join ACTIVE only now and aren't ticked in this server
        // tick.
        if (!PENDING.isEmpty()) {
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        PENDING.clear();
    }

    private EffectTicker() {}
}

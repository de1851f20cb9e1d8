package com.bk.arts.vfx.flight;

import com.bk.arts.BKWeaponArts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The client-side list of running effect scripts, stepped once per client tick. */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class FlightFx {
	private FlightFx() {
	}

	/**
	 * List order is tick order.
	 */
	private static final List<Flight.Script> SCRIPTS = new ArrayList<>();
	/** Remote tracked effects by server-issued id — jet/beam re-aim messages mutate these. */
	private static final Map<Integer, Flight.Script> BY_ID = new HashMap<>();
	private static ClientLevel world;

	/**
	 * Per-level guard: all running scripts are cleared when the client level changes.
	 *
	 * @return true while a level is loaded; false means "drop it".
	 */
	static boolean ensureLevel() {
		ClientLevel current = Minecraft.m_91087_().f_91073_;
		if (current != world) {
			clear();
			world = current;
		}
		return current != null;
	}

	public static void add(Flight.Script script) {
		if (!FlightFx.ensureLevel()) return;
		// Below full density the script keeps running with the density captured at admission.
		if (Flight.emissionDensity < 1.0F) {
			Flight.Script inner = script;
			float density = Flight.emissionDensity;
			script = () -> {
				float outer = Flight.emissionDensity;
				Flight.emissionDensity = density;
				// The finally block restores the global density even when the tick throws.
				try {
					return inner.tick();
				} finally {
					Flight.emissionDensity = outer;
				}
			};
		}
		SCRIPTS.add(script);
	}

	/** Register a tracked script under its issuing server id (see {@code FlightPacket} JET/BEAM). */
	public static void add(int id, Flight.Script script) {
		if (!FlightFx.ensureLevel()) return;
		// Re-using an id retires the script previously registered under it.
		var prior = BY_ID.put(id, script);
		if (prior != null) SCRIPTS.remove(prior);
		SCRIPTS.add(script);
	}

	public static Flight.Script byId(int id) {
		return FlightFx.ensureLevel() ? BY_ID.get(id) : null;
	}

	public static void remove(int id) {
		Flight.Script prior = BY_ID.remove(id);
		if (prior != null) SCRIPTS.remove(prior);
	}

	/** Live beams among the running scripts. */
	public static List<Flight.Beam> beams() {
		if (!FlightFx.ensureLevel()) return List.of();
		List<Flight.Beam> out = new ArrayList<>();
		for (Flight.Script s : SCRIPTS)
			if (s instanceof Flight.Beam b) out.add(b);
		return out;
	}

	public static void clear() {
		SCRIPTS.clear();
		BY_ID.clear();
		MarbleDraw.clearGhosts(); // ghosts belong to the level being left
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		// Runs once per tick, in the END phase only.
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		if (!FlightFx.ensureLevel()) return;
		// Scripts don't advance while the game is paused.
		if (mc.m_91104_()) return;

		MarbleDraw.tickGhosts();
		List<Flight.Script> dead = null;
		// Iterates over a copy so scripts can add or remove scripts while ticking.
		for (Flight.Script script : new ArrayList<>(SCRIPTS)) {
			boolean alive;
			try {
				alive = script.tick();
			} catch (RuntimeException e) {
				// A script that throws is logged and retired.
				BKWeaponArts.LOGGER.error("flight script failed", e);
				alive = false;
			}
			if (!alive) {
				if (dead == null) dead = new ArrayList<>();
				dead.add(script);
			}
		}
		if (dead != null) {
			SCRIPTS.removeAll(dead);
			// Retired scripts are also dropped from the id map, so later messages for that id no
			// longer reach them.
			BY_ID.values().removeAll(dead);
		}
	}
}

package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Fire-school rendering of the Flaming Strike path: a hot streamer along the flight while thrown,
 * and a lingering flicker with a little smoke when it comes to rest.
 */
final class FlamingStrikeFlight {
	private FlamingStrikeFlight() {
	}

	static void draw(FlightSpec spec, Vec3 at, Vec3 direction, boolean lingering) {
		RandomSource random = Flight.rnd();
		// While thrown, 5 tight tongues (±0.05) move at 0.4 of the direction for 5 ticks. When
		// lingering, 12 stationary tongues spread ±0.6 (±0.36 vertically) and live 22 ticks.
		int tongues = lingering ? 12 : 5;
		for (int i = 0; i < tongues; i++) {
			double spread = lingering ? 0.6 : 0.05;
			Vec3 spot = new Vec3((random.m_188500_() * 2 - 1) * spread,
					(random.m_188500_() * 2 - 1) * spread * 0.6,
					(random.m_188500_() * 2 - 1) * spread);
			// alternate between the flame and spew families
			String type = i % 2 == 0 ? "fire_flame" : "flight_fire_spew";
			float size = Flight.wakeWidth(i % 2 == 0 ? 0.11F : 0.17F, random);
			Flight.spawn(type, at.m_82549_(spot),
					lingering ? Vec3.f_82478_ : direction.m_82490_(0.4), size,
					lingering ? 22 : 5,
					lingering ? FlightParticle.Course.NONE : FlightParticle.Course.FLAMING_STRIKE,
					FlightParticle.Fade.LATE, 0);
		}
		if (lingering) {
			// a thin curl of smoke drifts up behind the burn
			for (int i = 0; i < 3; i++) {
				Flight.spawn("fire_smoke", at.m_82520_(0, 0.15, 0), new Vec3(0, 0.008, 0),
						0.7F * Flight.vary(), 22, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, i + 2);
			}
		}
	}
}

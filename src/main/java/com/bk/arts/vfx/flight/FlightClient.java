/*
 * Client side of flight effects: registerParticles installs the aftermath particle tick and stores
 * each family's sprite set in Flight, and play turns each received FlightPacket into effects. play
 * first confirms a level through FlightFx.ensureLevel, sets Flight.SIZE from the spec, then
 * dispatches on the packet kind, reading positional arguments from f. Kinds either spawn one-shot
 * particles at once or add a script to FlightFx, some under the server id so later aim and end
 * packets can reach them.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

/**
 * Flight effects — client half: particle provider registration and playback of flight packets.
 */
@OnlyIn(Dist.CLIENT)
public final class FlightClient {
	private FlightClient() {
	}

	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// Slash aftermath particles are ticked through the VFX entity.
		VfxEntity.installClientParticleTick(SlashAftermathParticles::tick);
		// Register each family's sprite set; aftermath families get their own provider.
		for (var entry : FlightParticles.FAMILIES.entrySet()) {
			String family = entry.getKey();
			var type = entry.getValue();
			// Only aftermath families need a real provider; the others return null because their
			// FlightParticle is built directly, as FireAfterSlashFlight.emit does.
			event.registerSpriteSet(type.get(), sprites -> {
				Flight.sprites(family, sprites);
				if (AirParticles.isAftermathFamily(family)) return AirParticles.provider(family, sprites);
				return (options, level, x, y, z, vx, vy, vz) -> null; // production families are FlightParticle
			});
		}
	}

	public static void play(FlightPacket msg) {
		if (!FlightFx.ensureLevel()) return;
		FlightSpec sp = msg.spec;
		// Set before dispatch so it holds this packet's spec size while the effect is built.
		Flight.SIZE = sp.size();
		switch (msg.kind) {
			case LANDING -> {
				// f[0] selects an explosion size (f[1] an optional scale); without data it is a plain landing
				if (msg.f.length > 0) ExplosionVisual.play(sp, msg.at, msg.dir,
						ExplosionSize.fromLevel(Math.round(msg.f[0])), msg.f.length > 1 ? msg.f[1] : 1.0F);
				else Flight.landing(sp, msg.at, msg.dir, false);
			}
			case LANDING_SMALL -> Flight.landing(sp, msg.at, msg.dir, true);
			case LAUNCH -> Flight.launchFlash(sp, msg.at, msg.dir);
			case HAND -> {
				// Four floats with f[0] rounding to 9 select the Redmanes draw with f[1..3] as a
				// vector; anything else is a hand burst with variant f[0] rounded, or 0 without
				// data.
				if (msg.f.length == 4 && Math.round(msg.f[0]) == 9)
					RedmanesFlight.draw(msg.at, msg.dir, new Vec3(msg.f[1], msg.f[2], msg.f[3]));
				else Flight.handBurst(sp, msg.at, msg.dir, msg.f.length > 0 ? Math.round(msg.f[0]) : 0);
			}
			case PILLAR -> Flight.pillar(msg.at, msg.f[0]);
			case EMBERS -> Flight.embers(msg.at, Math.round(msg.f[0]), msg.f[1]);
			// Registered under msg.id, so JET_AIM re-aims it, JET_END removes it, and a second JET
			// with the same id replaces the first.
			case JET -> FlightFx.add(msg.id, new Flight.Jet(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2], Math.round(msg.f[3]), msg.f[4], Math.round(msg.f[5])));
			case JET_END -> FlightFx.remove(msg.id);
			case BEAM -> {
				// A live tracked beam is re-aimed; an ended or unknown one is replaced by a fresh beam.
				if (FlightFx.byId(msg.id) instanceof Flight.Beam beam && beam.ended < 0) beam.aim(msg.at, msg.dir);
				else FlightFx.add(msg.id, new Flight.Beam(sp, msg.at, msg.dir, msg.f[0]));
			}
			// end() is called without removing the beam, so it keeps ticking in FlightFx until its
			// own tick returns false.
			case BEAM_END -> { if (FlightFx.byId(msg.id) instanceof Flight.Beam beam) beam.end(); }
			case JET_AIM -> { if (FlightFx.byId(msg.id) instanceof Flight.Jet jet) jet.aim(msg.at, msg.dir); }
			// f[6] is optional and counts as false when absent or not positive; FIELD reads it the
			// same way.
			case VORTEX -> FlightFx.add(new Flight.Vortex(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2], msg.f[3], Math.round(msg.f[4]), msg.f[5],
					msg.f.length > 6 && msg.f[6] > 0.0F));
			case CHIPS -> {
				// f[0] and f[1] are fixed arguments and every later float is a rank, so 5 floats
				// give 3 ranks.
				float[] ranks = new float[msg.f.length - 2];
				System.arraycopy(msg.f, 2, ranks, 0, ranks.length);
				Flight.chips(msg.at, msg.dir, msg.f[0], ranks, Math.round(msg.f[1]));
			}
			case DISSOLVE -> Flight.dissolve(sp, msg.at, msg.dir);
			case TIDE -> FlightFx.add(new Flight.Tide(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2]));
			case SLASH -> FlightFx.add(new Flight.Slash(sp, msg.at, msg.dir, msg.f[0], msg.f[1],
					Math.round(msg.f[2]), Math.round(msg.f[3]), msg.f[4], msg.f[5] > 0.0F));
			case FIELD -> FlightFx.add(new Flight.Field(sp, msg.at, Math.round(msg.f[0]),
					Math.round(msg.f[1]), msg.f[2], msg.f[3], msg.f[4], msg.f[5],
					msg.f.length > 6 && msg.f[6] > 0.0F));
			case SURGE -> {
				// With a positive f[4], frozen ground is drawn first, taking the rounded sum of
				// f[0..2] as its integer argument: 3, 4 and 5 give 12.
				if (msg.f.length > 4 && msg.f[4] > 0.0F) IgnitionParticles.frozenGround(
						sp, msg.at, Math.round(msg.f[0] + msg.f[1] + msg.f[2]));
				FlightFx.add(new Flight.Surge(sp, msg.at, Math.round(msg.f[0]), Math.round(msg.f[1]),
						Math.round(msg.f[2]), msg.f.length > 3 ? msg.f[3] : 1.0F, msg.dir));
			}
			// These kinds receive the whole packet; FireAfterSlashFlight.play checks school and
			// length itself.
			case SOURCE_ART -> SourceArtParticles.play(msg);
			case IGNITION_SEED -> IgnitionParticles.seed(sp, msg.at);
			case DEATH_WEAPON_TRAIL -> DeathWeaponTrailFlight.play(msg);
			case FIRE_AFTERSLASH -> FireAfterSlashFlight.play(msg);
			case BLIZZARD -> FlightFx.add(new BlizzardFlight(sp, msg.at, Math.round(msg.f[0]),
					msg.f[1], msg.f[2], Math.round(msg.f[3]), Math.round(msg.f[4])));
			// Any other kind is ignored.
			default -> {
			}
		}
	}
}

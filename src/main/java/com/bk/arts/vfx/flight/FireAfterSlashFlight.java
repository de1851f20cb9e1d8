/*
 * Plays a delayed fire effect over the quadrilateral swept between edge a→b and edge c→d. play
 * checks a nine-float packet and builds the script, whose constructor clamps timing and size and
 * adds one Ribbon particle to the particle engine. tick counts age, and during the active window
 * after the delay it sprays flame, spew, ember and smoke particles at random points from point().
 * Ribbon runs on its own particle clock of the same total length, drawing a dim trace before the
 * delay and a lit, fading quad after it, using the same point() so both drift together.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.client.TranslucentParticleRenderType;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A delayed fire ribbon along a fire-school slash.  The cut first shows as a dormant trace, then
 * flames, embers and smoke rise from the plane the edge swept, drifting along the blade.
 */
public final class FireAfterSlashFlight implements Flight.Script {
	/**
	 * Captured at construction; tick and Ribbon compare it with the current client level and stop
	 * once it differs.
	 */
	private final ClientLevel level = Minecraft.m_91087_().f_91073_;
	private final Vec3 a;
	private final Vec3 b;
	private final Vec3 c;
	private final Vec3 d;
	/**
	 * Unit directions a→b and c→d; point() slides each edge along its own axis, and tick adds and
	 * normalizes them to get the blade direction.
	 */
	private final Vec3 axisA;
	private final Vec3 axisB;
	private final int delay;
	private final int active;
	private final boolean line;
	private final float radius;
	private int age;

	public FireAfterSlashFlight(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int delay, int active, float radius) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.axisA = b.m_82546_(a).m_82541_();
		this.axisB = d.m_82546_(c).m_82541_();
		// all four points collinear: the ribbon degenerates to a line
		this.line = b.m_82546_(a).m_82537_(c.m_82546_(a)).m_82556_() < 1.0E-10
				&& c.m_82546_(b).m_82537_(d.m_82546_(b)).m_82556_() < 1.0E-10;
		// Clamps keep the total lifetime delay+active+6 between 8 and 66 ticks; a packet delay of
		// 0 becomes 1 and 55 becomes 40.
		this.delay = Math.max(1, Math.min(40, delay));
		this.active = Math.max(1, Math.min(20, active));
		this.radius = Math.max(0.1F, Math.min(2.0F, radius));
		// The ribbon is created only when a level is loaded and fire_flame sprites are registered;
		// the script still ticks and emits without it.
		if (level != null) {
			SpriteSet sprite = Flight.SPRITES.get("fire_flame");
			if (sprite != null) {
				Minecraft.m_91087_().f_91061_.m_107344_(new Ribbon(this, sprite));
			}
		}
	}

	/**
	 * Layout: at and at+dir give a and b, f[0..2] and f[3..5] are offsets of c and d from a, f[6]
	 * delay, f[7] active, f[8] radius; another school or length is ignored.
	 */
	public static void play(FlightPacket packet) {
		if (packet.spec.school() != School.FIRE || packet.f.length != 9) {
			return;
		}
		for (float value : packet.f) {
			if (!Float.isFinite(value)) {
				return;
			}
		}
		Vec3 a = packet.at;
		Vec3 b = a.m_82549_(packet.dir);
		Vec3 c = a.m_82520_(packet.f[0], packet.f[1], packet.f[2]);
		Vec3 d = a.m_82520_(packet.f[3], packet.f[4], packet.f[5]);
		// Drops edges with squared length under 1e-8 and any point farther than 16 blocks from a,
		// since squared distances are compared with 256.
		if (!finite(a) || !finite(b) || !finite(c) || !finite(d)
				|| a.m_82557_(b) < 1.0E-8 || c.m_82557_(d) < 1.0E-8
				|| a.m_82557_(b) > 256.0
				|| a.m_82557_(c) > 256.0
				|| a.m_82557_(d) > 256.0) {
			return;
		}
		FlightFx.add(new FireAfterSlashFlight(a, b, c, d,
				Math.round(packet.f[6]), Math.round(packet.f[7]), packet.f[8]));
	}

	private static boolean finite(Vec3 p) {
		return Double.isFinite(p.f_82479_) && Double.isFinite(p.f_82480_) && Double.isFinite(p.f_82481_);
	}

	/**
	 * Bilinear point: along interpolates a→b and c→d, across blends the two results; both edges
	 * drift 0.06 per tick capped at the delay, so with delay 10 the drift stops at 0.6 blocks and
	 * negative t gives none.
	 */
	private Vec3 point(double across, double along, double t) {
		double drift = Math.min(delay, Math.max(0.0, t)) * 0.06;
		Vec3 start = a.m_165921_(b, along).m_82549_(axisA.m_82490_(drift));
		Vec3 end = c.m_165921_(d, along).m_82549_(axisB.m_82490_(drift));
		return start.m_165921_(end, across);
	}

	@Override
	public boolean tick() {
		// Retires the script after delay+active+6 ticks, matching the ribbon's lifetime, or on a
		// level change.
		if (level == null || Minecraft.m_91087_().f_91073_ != level || age >= delay + active + 6) {
			return false;
		}
		// Emission window covers ages delay to delay+active-1; delay 5 and active 3 emit on ticks
		// 5, 6 and 7.
		if (age >= delay && age < delay + active) {
			Vec3 blade = axisA.m_82549_(axisB).m_82541_();
			Vec3 travel = d.m_82546_(b);
			// Side direction perpendicular to the blade and to the b→d travel; each particle gets
			// a random push of up to 0.08 either way along it.
			Vec3 normal = blade.m_82537_(travel).m_82541_();
			int count = age == delay ? 22 : 10;
			for (int i = 0; i < count; i++) {
				// Stratified across the cut: with 10 samples, sample 3 lands between 0.3 and 0.4,
				// so flames never bunch on one side.
				double across = (i + level.f_46441_.m_188500_()) / count;
				double along = level.f_46441_.m_188500_();
				Vec3 at = point(across, along, age);
				double side = level.f_46441_.m_188500_() * 2.0 - 1.0;
				Vec3 velocity = normal.m_82490_(side * 0.08)
						.m_82549_(blade.m_82490_(0.035 + level.f_46441_.m_188500_() * 0.055))
						.m_82520_(0.0, 0.02, 0.0);
				// Every third sample uses spew and adds an ember, every eighth adds smoke: the
				// 22-sample burst gives 8 embers and 3 smoke puffs, a 10-sample tick 4 and 2.
				emit(i % 3 == 0 ? "flight_fire_spew" : "fire_flame", at, velocity,
						radius * (0.55F + level.f_46441_.m_188501_() * 0.35F), 7 + level.f_46441_.m_188503_(4));
				if (i % 3 == 0) {
					emit("fire_ember", at, velocity.m_82490_(1.6), 0.11F, 9);
				}
				if (i % 8 == 0) {
					emit("fire_smoke", at, velocity.m_82490_(0.3), 0.45F, 12);
				}
			}
		}
		age++;
		return true;
	}

	private void emit(String family, Vec3 at, Vec3 velocity, float size, int life) {
		Minecraft mc = Minecraft.m_91087_();
		SpriteSet sprite = Flight.SPRITES.get(family);
		// Skips particles more than 64 blocks from the camera, as 4096 is that distance squared.
		if (sprite == null || at.m_82557_(mc.f_91063_.m_109153_().m_90583_()) > 4096.0) {
			return;
		}
		// When halved reports true, a coin flip drops about half of the remaining particles.
		if (Flight.halved.getAsBoolean() && level.f_46441_.m_188499_()) {
			return;
		}
		FlightParticle particle = new FlightParticle(level, sprite,
				FlightParticles.FRAMES.getOrDefault(family, 8), at, velocity, size, life,
				FlightParticle.Course.THROWN, FlightParticle.Fade.LATE,
				FlightParticle.Mode.BILLBOARD, null, 0, 0);
		particle.thrown(0.9F, 0.0F);
		mc.f_91061_.m_107344_(particle);
	}

	/**
	 * One particle that draws the whole cut as a single quad and lives exactly as long as the
	 * script.
	 */
	private static final class Ribbon extends TextureSheetParticle {
		private final FireAfterSlashFlight cut;
		private final SpriteSet sprites;
		private final SpriteSet dormantSprites;

		Ribbon(FireAfterSlashFlight cut, SpriteSet sprites) {
			super(cut.level, cut.a.f_82479_, cut.a.f_82480_, cut.a.f_82481_);
			this.cut = cut;
			this.sprites = sprites;
			this.f_107225_ = cut.delay + cut.active + 6;
			this.dormantSprites = Flight.SPRITES.get("cursed_blood_trace");
			this.f_107219_ = false;
			// When trace sprites exist they override the flame sprite just set, so the particle
			// starts dormant.
			m_108337_(sprites.m_5819_(0, 10));
			if (dormantSprites != null) {
				m_108337_(dormantSprites.m_5819_(0, 1));
			}
			m_107259_(new AABB(cut.a, cut.b)
					.m_82367_(new AABB(cut.c, cut.d)).m_82400_(0.65));
		}

		@Override
		public void m_5989_() {
			f_107224_++;
			if (f_107224_ >= f_107225_ || Minecraft.m_91087_().f_91073_ != cut.level) {
				m_107274_();
				return;
			}
			if (f_107224_ < cut.delay) {
				if (dormantSprites != null) {
					m_108337_(dormantSprites.m_5819_(0, 1));
				}
			} else {
				// Frames ramp over the whole lifetime, not only the lit part: with lifetime 30,
				// age 15 picks frame 5, capped at 9 of 10.
				m_108337_(sprites.m_5819_(Math.min(9, f_107224_ * 10 / f_107225_), 10));
			}
		}

		@Override
		public ParticleRenderType m_7556_() {
			return TranslucentParticleRenderType.TYPE;
		}

		@Override
		public void m_5744_(VertexConsumer out, Camera camera, float partial) {
			// Partial tick keeps the drift smooth between ticks.
			double time = f_107224_ + partial;
			boolean lit = time >= cut.delay;
			if (!lit && dormantSprites == null) return;
			// Fades linearly over the last 6 ticks: with lifetime 30, time 27 gives 0.5.
			float fade = (float) Math.min(1.0, Math.max(0.0, (f_107225_ - time) / 6.0));
			// The dormant trace starts 18% along the edges; once lit the quad spans them fully.
			double inner = lit ? 0.0 : 0.18;
			Vec3 eye = camera.m_90583_();
			Vec3 p0 = cut.point(0.0, inner, time).m_82546_(eye);
			Vec3 p1 = cut.point(0.0, 1.0, time).m_82546_(eye);
			Vec3 p2 = cut.point(1.0, 1.0, time).m_82546_(eye);
			Vec3 p3 = cut.point(1.0, inner, time).m_82546_(eye);
			// Collinear points give a quad with no area, so a 0.07-wide strip is built around the
			// a→b line; world X replaces world up when axisA is nearly vertical, keeping the cross
			// product from vanishing.
			if (cut.line) {
				Vec3 reference = Math.abs(cut.axisA.f_82480_) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
				Vec3 width = cut.axisA.m_82537_(reference).m_82541_().m_82490_(0.035);
				Vec3 near = cut.point(0.0, lit ? 0.0 : 0.2, time).m_82546_(eye);
				Vec3 far = cut.point(0.0, 1.0, time).m_82546_(eye);
				p0 = near.m_82546_(width); p1 = far.m_82546_(width);
				p2 = far.m_82549_(width); p3 = near.m_82549_(width);
			}
			float strength = (lit ? 0.85F : 0.5F) * fade;
			// Vertex colour is (1, green, 0.55·green): yellow-white when lit, nearly pure red
			// while dormant.
			quad(out, p0, p1, p2, p3, strength, lit ? 1.0F : 0.03F);
		}

		/**
		 * Emits the quad in both windings so it shows from either side; the corners at along =
		 * inner get 18% of the alpha, fading that end.
		 */
		private void quad(VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float alpha, float green) {
			vertex(out, a, m_5970_(), m_5950_(), alpha * 0.18F, green);
			vertex(out, b, m_5970_(), m_5951_(), alpha, green);
			vertex(out, c, m_5952_(), m_5951_(), alpha, green);
			vertex(out, d, m_5952_(), m_5950_(), alpha * 0.18F, green);
			vertex(out, d, m_5952_(), m_5950_(), alpha * 0.18F, green);
			vertex(out, c, m_5952_(), m_5951_(), alpha, green);
			vertex(out, b, m_5970_(), m_5951_(), alpha, green);
			vertex(out, a, m_5970_(), m_5950_(), alpha * 0.18F, green);
		}

		private void vertex(VertexConsumer out, Vec3 p, float u, float v, float alpha, float green) {
			out.m_5483_(p.f_82479_, p.f_82480_, p.f_82481_).m_7421_(u, v).m_85950_(1.0F, green, green * 0.55F, alpha)
					.m_85969_(15728880).m_5752_();
		}
	}
}

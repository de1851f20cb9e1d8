/*
 * Computes an opacity multiplier so that particles between a third-person camera and the local
 * player fade, down to 25%. The public factor first checks that the camera follows the local
 * player outside first person. It rebuilds the shared View FRAME only when the camera or player
 * state changed, then asks FRAME for the particle's value. View.prepare stores a camera-to-body
 * axis plus three rays toward the lower, middle and upper body, and View.factor tests the particle
 * against them.
 */
package com.bk.arts.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/*
 * Shared local-player transparency for particle emitters: particles between
 * the camera and the local player's body are faded out.
 */
public final class LocalParticleVisibility {
	/**
	 * One View shared by every particle call; the cached fields below record the state it was last
	 * prepared for.
	 */
	private static final View FRAME = new View();
	private static Vec3 cachedEye;
	private static Pose cachedPose;
	private static int cachedPlayerId;
	private static int cachedTick;
	private static float cachedPartialTick;

	private LocalParticleVisibility() {}

	public static float factor(
		Camera camera,
		float partialTick,
		double x,
		double y,
		double z,
		float halfSize
	) {
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		if (player == null
			|| camera.m_90592_() != player
			// Attenuate only when the camera looks at the player's own body,
			// i.e. outside first person.
			|| client.f_91066_.m_92176_().m_90612_()) {
			return 1.0F;
		}
		// Reuse the prepared frame while camera and player state are unchanged.
		Vec3 eye = camera.m_90583_();
		Pose pose = player.m_20089_();
		// eye is compared by reference, so a new Vec3 instance forces a rebuild even at the same
		// position.
		if (eye != cachedEye
			|| partialTick != cachedPartialTick
			|| player.m_19879_() != cachedPlayerId
			|| player.f_19797_ != cachedTick
			|| pose != cachedPose) {
			Vec3 body = player.m_20318_(partialTick);
			FRAME.prepare(
				eye.f_82479_, eye.f_82480_, eye.f_82481_, body.f_82479_, body.f_82480_, body.f_82481_,
				player.m_20205_(), player.m_20206_());
			cachedEye = eye;
			cachedPartialTick = partialTick;
			cachedPlayerId = player.m_19879_();
			cachedTick = player.f_19797_;
			cachedPose = pose;
		}
		return FRAME.factor(x, y, z, halfSize);
	}

	/**
	 * Variant with explicit coordinates that builds its own View per call and leaves FRAME and the
	 * cache untouched.
	 */
	static float factor(
		double cx,
		double cy,
		double cz,
		double bx,
		double by,
		double bz,
		double width,
		double height,
		double px,
		double py,
		double pz,
		double halfSize
	) {
		View view = new View();
		view.prepare(cx, cy, cz, bx, by, bz, width, height);
		return view.factor(px, py, pz, halfSize);
	}

	static final class View {
		private double cx;
		private double cy;
		private double cz;
		private double ax;
		private double ay;
		private double az;
		private double bodyDistance;
		private double bodyRadius;
		private final double[] rayY = new double[3];
		private final double[] rayLength = new double[3];

		void prepare(
			double cx,
			double cy,
			double cz,
			double bx,
			double by,
			double bz,
			double width,
			double height
		) {
			this.cx = cx;
			this.cy = cy;
			this.cz = cz;
			this.ax = bx - cx;
			// The main axis aims at 55% of body height; the three rays below aim at 20%, 55% and
			// 90% (0.2 + section * 0.35).
			this.ay = by + (height * 0.55) - cy;
			this.az = bz - cz;
			this.bodyDistance = Math.sqrt((ax * ax) + (ay * ay) + (az * az));
			// Width 0.6 gives a radius of 0.33; very thin bodies are held at 0.15.
			this.bodyRadius = Math.max(0.15, width * 0.55);
			for (int section = 0; section < 3; section++) {
				double targetY = by + (height * (0.2 + section * 0.35));
				double dy = targetY - cy;
				rayY[section] = dy;
				rayLength[section] = Math.sqrt((ax * ax) + (dy * dy) + (az * az));
			}
		}

		float factor(double px, double py, double pz, double halfSize) {
			if (bodyDistance < 0.5) return 1.0F;
			double vx = px - cx;
			double vy = py - cy;
			double vz = pz - cz;
			// Projection of the particle onto the camera-to-body axis; particles behind the camera
			// or beyond the body stay fully opaque.
			double bodyDepth = ((vx * ax) + (vy * ay) + (vz * az)) / bodyDistance;
			if (bodyDepth <= 0.0 || bodyDepth >= bodyDistance) return 1.0F;
			// Hand and body receivers are comparatively close to the
			// camera. Capping the attenuation keeps their cores present
			// while the shared coverage function removes their surrounding
			// screen footprint.
			double depth = smooth(bodyDepth / 0.15)
				* smooth((bodyDistance - bodyDepth) / 0.25);
			double particleRadius = Math.min(0.75, Math.max(0.0, halfSize));
			double opacity = 1.0;
			for (int section = 0; section < 3; section++) {
				double length = rayLength[section];
				double dy = rayY[section];
				if (length < 0.5) continue;
				double along = ((vx * ax) + (vy * dy) + (vz * az)) / length;
				if (along <= 0.0 || along >= length) continue;
				double t = along / length;
				double rx = vx - ax * t;
				double ry = vy - dy * t;
				double rz = vz - az * t;
				double distance = Math.sqrt((rx * rx) + (ry * ry) + (rz * rz));
				// The allowed radius widens from the particle radius at the camera to bodyRadius
				// plus it at the body, forming a cone. Coverage is 1 inside it and falls to 0 over
				// the next 0.25 blocks.
				double inner = bodyRadius * t + particleRadius;
				double coverage = 1.0 - smooth((distance - inner) / 0.25);
				// With width 0.6, a particle on a ray at t 0.5 with halfSize 0.1, sitting 2 blocks
				// into a 4 block axis, gets inner 0.265, distance 0, coverage 1, depth 1 and
				// opacity 0.25. The 0.25 floor comes from the 0.75 factor, and the strongest ray
				// wins.
				opacity = Math.min(opacity, 1.0 - 0.75 * coverage * depth);
			}
			return (float) opacity;
		}
	}

	/**
	 * Clamped smoothstep: 0 at or below 0, 1 at or above 1, 0.5 at 0.5.
	 */
	private static double smooth(double value) {
		double t = Math.max(0.0, Math.min(1.0, value));
		return t * t * (3.0 - 2.0 * t);
	}
}

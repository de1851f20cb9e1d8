package com.bk.arts.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * Translucent particle render type that does not write depth.
 */
public final class TranslucentParticleRenderType {
	private TranslucentParticleRenderType() {
	}

	/**
	 * LOCAL must stay declared before TYPE. Otherwise sharedType would return a still-null field
	 * during class initialisation.
	 */
	private static final ParticleRenderType LOCAL = new ParticleRenderType() {
		@Override
		public void m_6505_(BufferBuilder buffer, TextureManager textures) {
			// Set up the vanilla translucent state, then stop depth writes.
			ParticleRenderType.f_107431_.m_6505_(buffer, textures);
			// With depth writes off, overlapping translucent particles do not hide one another.
			RenderSystem.depthMask(false);
		}

		@Override
		public void m_6294_(Tesselator tessellator) {
			// finally restores the depth mask even if drawing throws, so later rendering keeps
			// depth writes.
			try {
				ParticleRenderType.f_107431_.m_6294_(tessellator);
			} finally {
				RenderSystem.depthMask(true);
			}
		}

		@Override
		public String toString() {
			return "BK_TRANSLUCENT_NO_DEPTH_WRITE";
		}
	};
	/**
	 * Uses the shared type from com.er.client when that class is present,
	 * otherwise the local one.
	 */
	public static final ParticleRenderType TYPE = sharedType();

	/**
	 * Any reflective failure, or a TYPE that is not a ParticleRenderType, falls back to LOCAL.
	 */
	private static ParticleRenderType sharedType() {
		try {
			Class<?> owner = Class.forName("com.er.client.TranslucentParticleRenderType");
			Object type = owner.getField("TYPE").get(null);
			if (type instanceof ParticleRenderType renderType) {
				return renderType;
			}
		} catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
		}
		return LOCAL;
	}
}

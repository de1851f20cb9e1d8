/*
 * Adds client animation events that drive charge audio and particles for frost stomp clips, after
 * first letting ThundercloudFlightAudio attach its own events.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.effect.EffectStageConfig;
import com.bk.arts.vfx.effect.PiercingFang;
import com.bk.arts.vfx.effect.ReviewedArtVariants;
import com.bk.arts.vfx.flight.SourceArtParticles;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * Animation-event binding for source charge audio. Per-tick events pulse one
 * continuous voice instead of starting a new loop each tick.
 */
public final class SourceChargeAudio {
	private SourceChargeAudio() {
	}

	public static void attach(ActionAnimation animation, String clip) {
		ThundercloudFlightAudio.attach(animation, clip);
		// Clips outside the frost stomp family, and its early_release variant, get no charge
		// events.
		if (!clip.startsWith("biped_weapon_skill_divine_beast_frost_stomp_")
			|| clip.endsWith("early_release")) {
			return;
		}
		// One event per tick from tick 4 to 25, at 0.2 s through 1.25 s, so consecutive touches
		// stay within the one-tick gap that keeps the voice alive.
		for (int tick = 4; tick < 26; tick++) {
			animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20.0F, (patch, playing,
			          args) -> {
				LivingEntity actor = patch.getOriginal();
				var selected = ReviewedArtVariants.school(actor, clip, EffectStageConfig.SchoolChoice.FROST);
				// The chosen variant's name, lower-cased, is the wake key passed on.
				PersistentTrailAudio.touch(actor, selected.name().toLowerCase(Locale.ROOT));
				SourceArtParticles.charge(actor.m_20182_().m_82520_(0.0D, 0.15D, 0.0D),
				    PiercingFang.school(actor, selected));
			}, AnimationEvent.Side.CLIENT));
		}
	}
}

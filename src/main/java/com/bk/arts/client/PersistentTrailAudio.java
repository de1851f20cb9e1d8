/*
 * Keeps one looping sound per living entity, keyed by the school derived from a wake key. Callers
 * invoke touch once per tick, and a touch within one tick of the last keeps the current Voice
 * going. A gap, death or school change lets the voice end, and the next touch starts a fresh one.
 * The client tick handler drops entries whose voice is done or whose entity left the client level.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.ReviewedChargeSounds;
import com.bk.arts.vfx.flight.FadingLoopSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps one continuous looping trail voice per entity for as long as it is
 * touched every tick; the voice fades once the touches stop.
 */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class PersistentTrailAudio {
	/**
	 * Holds strong references and is pruned only by tick.
	 */
	private static final Map<LivingEntity, Voice> VOICES = new HashMap<>();

	public static void touch(LivingEntity entity, String wakeKey) {
		Minecraft mc = Minecraft.m_91087_();
		String school = ReviewedChargeSounds.school(wakeKey);
		if (entity == null || mc.f_91073_ != entity.m_9236_() || !entity.m_6084_()
			|| ReviewedChargeSounds.get(school) == null) {
			return;
		}
		Voice voice = VOICES.get(entity);
		// For the same school with the voice not yet ending, only this tick is recorded; otherwise
		// the old voice is finished and replaced.
		if (voice != null && !voice.m_7801_() && !voice.ending
			&& voice.school.equals(school)) {
			voice.lastSeen = entity.m_9236_().m_46467_();
			return;
		}
		if (voice != null) {
			voice.finish();
		}
		voice = new Voice(entity, school);
		VOICES.put(entity, voice);
		mc.m_91106_().m_120367_(voice);
	}

	private PersistentTrailAudio() {
	}

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		VOICES.entrySet().removeIf(e -> e.getValue().m_7801_() || e.getKey().m_9236_() != level);
	}

	private static final class Voice extends FadingLoopSound {
		final LivingEntity entity;
		final String school;
		final Pulse pulse;
		long lastSeen;
		boolean ending;

		Voice(LivingEntity entity, String school) {
			// The continuation lambda is built before this exists, so the shared tick lives in a
			// Pulse created first and captured by both the lambda and the field.
			this(entity, school, new Pulse(entity.m_9236_().m_46467_()));
		}

		private Voice(LivingEntity entity, String school, Pulse pulse) {
			super(ReviewedChargeSounds.get(school), SoundSource.PLAYERS,
				() -> entity.m_6084_() && entity.m_9236_().m_46467_() - pulse.tick <= 1L,
				() -> Minecraft.m_91087_().f_91073_ == entity.m_9236_());
			this.entity = entity;
			this.school = school;
			this.pulse = pulse;
			this.lastSeen = pulse.tick;
			// The poison voice plays at half volume.
			this.f_119573_ = school.equals("poison") ? 0.5F : 1.0F;
			this.f_119574_ = 1.0F;
			this.f_119582_ = false;
			this.f_119580_ = SoundInstance.Attenuation.LINEAR;
			updatePosition();
		}

		@Override
		protected void updatePosition() {
			// Publishes lastSeen to the Pulse that the continuation check reads. ending is sticky:
			// with the last touch at tick 100 and a check at 102, the gap of 2 sets it, and later
			// touches then build a new Voice.
			this.pulse.tick = this.lastSeen;
			this.ending |= !this.entity.m_6084_()
				|| this.entity.m_9236_().m_46467_() - this.lastSeen > 1L;
			this.f_119575_ = this.entity.m_20185_();
			// Emit from about chest height rather than the feet.
			this.f_119576_ = this.entity.m_20186_() + 1.0D;
			this.f_119577_ = this.entity.m_20189_();
		}
	}

	private static final class Pulse {
		long tick;

		Pulse(long tick) {
			this.tick = tick;
		}
	}
}

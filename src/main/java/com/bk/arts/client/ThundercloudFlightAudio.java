/*
 * Plays a flight loop for Thundercloud form clips during a window read from a bundled JSON
 * manifest. attach turns that window into one client event per tick that calls touch. It also adds
 * a closing event at the end time and an on-end event, both of which call finish. touch keeps one
 * Voice per actor alive by refreshing its Pulse, and finish removes that voice and fades it out.
 * The client tick handler prunes voices that stopped or whose actor left the client level.
 */
package com.bk.arts.client;

import com.bk.arts.vfx.flight.FadingLoopSound;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.ActionAnimation;

/**
 * Keeps the Thundercloud flight loop playing between the clip's release and
 * end times, read from the bundled source manifest. Per-tick animation events
 * pulse the voice; it fades at the end time or when the animation ends.
 */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
public final class ThundercloudFlightAudio {
	/**
	 * Map of actor to current voice; finish and tick are the only removals.
	 */
	private static final Map<LivingEntity, Voice> VOICES = new HashMap<>();

	private ThundercloudFlightAudio() {
	}

	public static void attach(ActionAnimation animation, String clip) {
		if (!clip.startsWith("biped_weapon_skill_thundercloud_form_")) {
			return;
		}
		// start begins at infinity and end at zero, so min and max across matching rows widen the
		// window; with no match, start stays infinite.
		double start = Double.POSITIVE_INFINITY;
		double end = 0.0D;
		try (InputStream stream = ThundercloudFlightAudio.class
		        .getResourceAsStream("/assets/bks_weapon_arts/remaining_art_sources.json")) {
			JsonArray rows = JsonParser.parseReader(
			    new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject()
			    .getAsJsonArray("rows");
			for (JsonElement entry : rows) {
				JsonObject row = entry.getAsJsonObject();
				if (row.get("clip").getAsString().equals(clip)
				    && row.get("kind").getAsString().equals("thundercloud")) {
					start = Math.min(start, row.get("release").getAsDouble());
					end = Math.max(end, row.get("end").getAsDouble());
				}
			}
		} catch (IOException failure) {
			// A read failure aborts attach with an unchecked exception instead of leaving the clip
			// silent.
			throw new IllegalStateException("Cannot read Thundercloud flight window", failure);
		}
		if (!Double.isFinite(start) || end <= start) {
			return;
		}
		// Converts seconds to ticks at 20 per second. Release 0.4 and end 1.2 give ticks 8 to 24,
		// so touches fire at 0.40 s through 1.15 s and finish fires at 1.20 s.
		int first = (int) Math.round(start * 20.0D);
		int last = (int) Math.round(end * 20.0D);
		for (int tick = first; tick < last; tick++) {
			animation.addEvents(AnimationEvent.InTimeEvent.create(tick / 20.0F, (patch, playing,
			          args) -> touch(patch.getOriginal()), AnimationEvent.Side.CLIENT));
		}
		animation.addEvents(AnimationEvent.InTimeEvent.create(last / 20.0F, (patch, playing, args) -> finish(
			patch.getOriginal()), AnimationEvent.Side.CLIENT));
		// Also finishes on animation end, which covers clips cut off before the window closes.
		animation.addEvents(AnimationProperty.StaticAnimationProperty.ON_END_EVENTS,
		    AnimationEvent.SimpleEvent.create((AnimationEvent.E1) (patch, playing, args) -> finish(
		    (LivingEntity) patch.getOriginal()), AnimationEvent.Side.CLIENT));
	}

	private static void touch(LivingEntity actor) {
		Minecraft mc = Minecraft.m_91087_();
		if (actor == null || !actor.m_6084_() || mc.f_91073_ != actor.m_9236_()) {
			return;
		}
		Voice voice = VOICES.get(actor);
		// A live voice that is not ending only has its pulse refreshed; an ending or absent one is
		// replaced by a new Voice that is stored and played.
		if (voice != null && !voice.m_7801_() && !voice.ending) {
			voice.pulse.tick = actor.m_9236_().m_46467_();
			return;
		}
		if (voice != null) {
			voice.finish();
		}
		voice = new Voice(actor, new Pulse(actor.m_9236_().m_46467_()));
		VOICES.put(actor, voice);
		mc.m_91106_().m_120367_(voice);
	}

	private static void finish(LivingEntity actor) {
		// The voice leaves the map before it fades, so the next touch always starts a new one.
		Voice voice = VOICES.remove(actor);
		if (voice != null) {
			voice.ending = true;
			voice.finish();
		}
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
		final LivingEntity actor;
		final Pulse pulse;
		boolean ending;

		Voice(LivingEntity actor, Pulse pulse) {
			// The first check holds while the actor is alive and was pulsed no more than one tick
			// ago.
			super(SoundEvents.f_11886_, SoundSource.PLAYERS,
				() -> actor.m_6084_() && actor.m_9236_().m_46467_() - pulse.tick <= 1L,
				() -> Minecraft.m_91087_().f_91073_ == actor.m_9236_());
			this.actor = actor;
			this.pulse = pulse;
			this.f_119573_ = 1.0F;
			this.f_119574_ = 0.7F;
			this.f_119582_ = false;
			this.f_119580_ = SoundInstance.Attenuation.LINEAR;
			updatePosition();
		}

		@Override
		protected void updatePosition() {
			// This flag is sticky: once the actor dies or a tick passes without a pulse, touch
			// never reuses this voice.
			this.ending |= !this.actor.m_6084_()
				|| this.actor.m_9236_().m_46467_() - this.pulse.tick > 1L;
			this.f_119575_ = this.actor.m_20185_();
			this.f_119576_ = this.actor.m_20186_() + 1.0D;
			this.f_119577_ = this.actor.m_20189_();
		}
	}

	private static final class Pulse {
		long tick;

		Pulse(long tick) {
			this.tick = tick;
		}
	}
}

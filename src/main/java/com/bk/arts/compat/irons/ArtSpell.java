/*
 * Exposes one weapon art as an Iron's spell that costs no mana, has no cooldown, has a single
 * level and plays no cast animation or sound. Casting is gated in order: never from a scroll, only
 * while the held weapon's art matches this spell's art, and only in Epic Fight mode;
 * delayed-release arts are also refused while the player cannot use a skill. The held weapon's
 * stamp and this spell's art id are compared after the same normalization, and an unstamped weapon
 * is compared through the art it carries itself. A successful cast on the server re-checks the
 * weapon and hands the spell's id path to ArtSpellInputs, which performs the weapon-art input.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * One weapon art exposed as an Iron's spell, cast through the spell wheel. It runs the weapon art
 * itself via {@link ArtSpellInputs}, and costs no mana.
 */
public final class ArtSpell extends AbstractSpell {

	/**
	 * Always in the bks_weapon_arts namespace; its m_135815_ value is the key ArtSpellInputs uses
	 * for stance, delay and cast lookups.
	 */
	private final ResourceLocation spellId;
	private final String artId;
	private final DefaultConfig config;

	public ArtSpell(final String id, final String artId, final ResourceLocation school) {
		this.spellId = new ResourceLocation("bks_weapon_arts", id);
		this.artId = artId;
		// A single level, no cooldown and COMMON rarity, so the spell cannot be scaled by level.
		this.config = new DefaultConfig()
				.setMinRarity(SpellRarity.COMMON)
				.setSchoolResource(school)
				.setMaxLevel(1)
				.setCooldownSeconds(0.0)
				.setAllowCrafting(true)
				.build();
		// With mana and power zeroed per level as well, casting costs nothing at any level.
		this.baseManaCost = 0;
		this.manaCostPerLevel = 0;
		this.baseSpellPower = 0;
		this.spellPowerPerLevel = 0;
	}

	@Override
	public ResourceLocation getSpellResource() {
		return this.spellId;
	}

	public DefaultConfig getDefaultConfig() {
		return this.config;
	}

	public CastType getCastType() {
		return CastType.INSTANT;
	}

	public boolean requiresLearning() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		// Listing either the art id or the spell's m_135815_ value in SkillCostConfig disables the
		// spell before the base check runs.
		return !SkillCostConfig.isExcluded(this.artId)
				&& !SkillCostConfig.isExcluded(this.spellId.m_135815_())
				&& super.isEnabled();
	}

	public AnimationHolder getCastStartAnimation() {
		return AnimationHolder.none();
	}

	public AnimationHolder getCastFinishAnimation() {
		return AnimationHolder.none();
	}

	public Optional<SoundEvent> getCastStartSound() {
		return Optional.empty();
	}

	public Optional<SoundEvent> getCastFinishSound() {
		return Optional.empty();
	}

	public MutableComponent getDisplayName(final Player player) {
		// The name comes from the catalogue entry for the canonical art id, whichever player asks.
		return ArtCatalogue.displayName(ArtCatalogue.canonical(this.artId)).m_6881_();
	}

	public List<MutableComponent> getUniqueInfo(final int level, final LivingEntity caster) {
		final List<MutableComponent> info = new ArrayList<>();
		info.add(Component.m_237115_("tooltip.bks_weapon_arts.irons_equipped_art"));
		info.add(Component.m_237115_("tooltip.bks_weapon_arts.irons_native_cost"));
		// The stance-toggle line appears only for the ids that ArtSpellInputs.stance accepts.
		if (ArtSpellInputs.stance(this.spellId.m_135815_())) {
			info.add(Component.m_237115_("tooltip.bks_weapon_arts.irons_stance_toggle"));
		}
		return info;
	}

	/**
	 * Items without a catalogue category never match. A stamped weapon matches only when its
	 * normalized stamp equals the normalized art id and that id resolves in the catalogue; an
	 * unstamped weapon falls back to its own art, and a weapon stamped with a different art never
	 * matches.
	 */
	private boolean matchesWeapon(final Player player) {
		if (ArtCatalogue.categoryOf(player.m_21205_()) == null) {
			return false;
		}

		// A missing stamp stays null through normalized, so the equals test below fails and the
		// unstamped branch runs.
		final String held = normalized(ArtStamp.get(player.m_21205_()));
		final String wanted = normalized(this.artId);

		if (wanted.equals(held)) {
			return ArtCatalogue.resolves(wanted);
		}

		// An unstamped weapon falls back to the art it carries by itself.
		if (held == null) {
			final WeaponArt own = WeaponArts.artOf(player);
			return own != null && wanted.equals(normalized(own.id()));
		}
		return false;
	}

	/**
	 * Canonicalizes the id, applies any portable redirect, and then prefers the id of the matching
	 * WeaponArt constant, so different spellings of the same art compare equal; null passes
	 * through unchanged.
	 */
	private static String normalized(final String id) {
		if (id == null) {
			return null;
		}
		final String resolved = PortableArts.redirect(ArtCatalogue.canonical(id));
		final WeaponArt own = WeaponArt.byId(resolved);

		return own == null ? resolved : own.id();
	}

	@Override
	public CastResult canBeCastedBy(final int level, final CastSource source, final MagicData data, final Player player) {
		// Arts are cast from the held weapon only, never from a scroll.
		if (source == CastSource.SCROLL) {
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.bks_weapon_arts.irons_scroll_pattern"));
		}
		if (!this.matchesWeapon(player)) {
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.bks_weapon_arts.irons_matching_art"));
		}

		final PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);

		// A missing patch or any mode other than EPICFIGHT is reported with the "sheathed"
		// message.
		if (patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) {
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.bks_weapon_arts.sheathed"));
		}

		// Delayed-release arts are refused while the player cannot use a skill.
		if (ArtSpellInputs.releaseDelay(this.spellId.m_135815_()) > 0 && !patch.getEntityState().canUseSkill()) {
			return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.bks_weapon_arts.busy"));
		}

		// The base check runs only after every art-specific condition has passed.
		return super.canBeCastedBy(level, source, data, player);
	}

	public void onCast(final Level level, final int spellLevel, final LivingEntity entity, final CastSource source, final MagicData data) {
		// Non-player casters, and a player whose held weapon no longer matches, do nothing.
		if (entity instanceof ServerPlayer sp && this.matchesWeapon(sp)) {
			ArtSpellInputs.cast(sp, this.spellId.m_135815_());
		}
	}
}

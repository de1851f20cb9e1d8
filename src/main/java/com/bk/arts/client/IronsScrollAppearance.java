package com.bk.arts.client;

import com.bk.arts.compat.irons.IronsArtIntegration;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtSchools;
import com.bk.arts.scroll.ArtStamp;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;

/*
 * When Irons Spells 'n Spellbooks is installed, the art scroll borrows that
 * mod's per-school scroll models through an item override, so stamped art
 * scrolls show the model of their art's school.
 */
public final class IronsScrollAppearance {

	/**
	 * These must match the Irons model paths "item/scroll_<school>". "evocation" also serves as
	 * the default school.
	 */
	private static final String[] SCHOOLS =
		{ "evocation", "fire", "ice", "lightning", "holy", "ender", "eldritch", "blood", "nature" };

	private IronsScrollAppearance() {
	}

	/** The Irons scroll model for the given school. */
	private static ResourceLocation model(String school) {
		return new ResourceLocation("irons_spellbooks", "item/scroll_" + school);
	}

	/**
	 * Extra models must be registered here, or bake would find no baked model for them.
	 */
	public static void registerModels(ModelEvent.RegisterAdditional event) {
		if (!IronsArtIntegration.installed()) {
			return;
		}
		for (String school : SCHOOLS) {
			event.register(model(school));
		}
	}

	public static void bake(ModelEvent.ModifyBakingResult event) {
		if (!IronsArtIntegration.installed()) {
			return;
		}
		ModelResourceLocation key =
			new ModelResourceLocation("bks_weapon_arts", "art_scroll", "inventory");
		BakedModel original = event.getModels().get(key);
		if (original == null) {
			return;
		}
		Map<String, BakedModel> schools = new HashMap<>();
		for (String school : SCHOOLS) {
			BakedModel baked = event.getModels().get(model(school));
			if (baked != null) {
				schools.put(school, baked);
			}
		}
		// Wrap only when evocation baked. It is the fallback for unknown or missing schools, and
		// without it getOrDefault could return null.
		if (schools.containsKey("evocation")) {
			event.getModels().put(key, new ScrollModel(original, Map.copyOf(schools)));
		}
	}

	/**
	 * Wraps the art scroll model and picks the school model per stack; stacks
	 * without a resolvable art fall back to the original model's overrides.
	 */
	private static final class ScrollModel extends BakedModelWrapper<BakedModel> {

		private final ItemOverrides overrides;

		ScrollModel(BakedModel original, Map<String, BakedModel> schools) {
			super(original);
			this.overrides = new ItemOverrides() {
				@Override
				public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level,
						LivingEntity entity, int seed) {
					// Unstamped stacks, clear scrolls and arts that do not resolve keep the
					// original model's overrides.
					String art = ArtStamp.get(stack);
					if (art != null && !ArtCatalogue.isClearScroll(art)
							&& ArtCatalogue.resolves(art)) {
						String school = ArtSchools.schoolOf(art);
						return schools.getOrDefault(
							school == null ? "evocation" : school, schools.get("evocation"));
					}
					BakedModel fallback =
						original.m_7343_().m_173464_(original, stack, level, entity, seed);
					// A null override result falls back to the original model.
					return fallback == null ? original : fallback;
				}
			};
		}

		@Override
		public ItemOverrides m_7343_() {
			return this.overrides;
		}
	}
}

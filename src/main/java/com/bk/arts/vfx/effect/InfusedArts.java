/*
 * Rescales Epic Fight hurt amounts from living attackers: elemental attackers whose hit counts as
 * infused take STEEL_SHARE of the amount, and element-free attackers using this mod's clips or
 * stance attacks get the PLAIN_GAIN bonus. Whether a hit is infused comes from the animation's
 * registry name when it is in this mod's namespace, and otherwise from a short per-caster window
 * opened by mark. steelPoise and spellShare give other code the same classification and gains.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DamageBonusLink;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/** Adjusts art damage on hurt: infused hits keep only the steel share of the
 *  weapon damage, plain skill hits get a bonus through DamageBonusLink.
 *  Infused hits also reduce their impact poise. */
@Mod.EventBusSubscriber(modid = "bks_weapon_arts")
public final class InfusedArts {
    /**
     * Halves infused hits: 20 damage arrives as 10.
     */
    public static final float STEEL_SHARE = 0.5f;
    public static final float SPELL_GAIN = 1.5f;
    public static final float BEAM_GAIN = 2f;
    public static final double STEEL_POISE = 0.7;
    public static final float PLAIN_GAIN = 1.2f;
    /**
     * mark opens the window for 50 game ticks from the current game time.
     */
    private static final int WINDOW_TICKS = 50;

    private record Window(long until, AnimationRelease.Token source) {}

    private static final Map<UUID, Window> WINDOW = new ConcurrentHashMap<>();

    private InfusedArts() {}

    /**
     * Overwrites any earlier window of the caster; a window is only recorded when m_5776_ is false
     * for the caster's level.
     */
    public static void mark(LivingEntity caster) {
        if (caster != null && !caster.m_9236_().m_5776_())
            WINDOW.put(caster.m_20148_(), new Window(caster.m_9236_().m_46467_() + WINDOW_TICKS,
                    AnimationRelease.capture(caster)));
    }

    public static boolean infused(LivingEntity attacker, DynamicAnimation animation) {
        if (attacker == null || Element.of(attacker) == Element.NONE) return false;
        if (animation != null) {
            ResourceLocation id = animation.getRegistryName();
            // Clips of this mod decide without the window: trail-only ones are never infused,
            // roster clips defer to RosterEffectBindings, and any other clip of the mod is
            // infused.
            if (id != null && "bks_weapon_arts".equals(id.m_135827_())) {
                String path = id.m_135815_();
                if (Morphs.trailOnlyAnimation(path)) return false;
                String clip = path.substring(path.lastIndexOf('/') + 1);
                if (RosterAnimations.timeline().clip(clip) != null)
                    return RosterEffectBindings.hasIndependentDamage(clip, attacker);
                return true;
            }
        }
        Window window = WINDOW.get(attacker.m_20148_());
        if (window == null) return false;
        // The end tick itself still counts; a cancelled source animation closes the window early.
        if (attacker.m_9236_().m_46467_() <= window.until() && !window.source().cancelledSnapshot())
            return true;
        // Two-argument remove drops only this stale window, leaving one that a concurrent mark may
        // have just stored.
        WINDOW.remove(attacker.m_20148_(), window);
        return false;
    }

    public static boolean plainSkill(LivingEntity attacker, DynamicAnimation animation) {
        if (attacker == null || animation == null || Element.of(attacker) != Element.NONE) return false;
        ResourceLocation id = animation.getRegistryName();
        if (id == null) return false;
        String path = id.m_135815_();
        // Vacuum and vortex clips take no plain bonus.
        if (path.contains("vacuum") || path.contains("vortex")) return false;
        return "bks_weapon_arts".equals(id.m_135827_()) || path.contains("stance_attack");
    }

    /**
     * Scales a melee figure by 2 for BEAM morphs and by 1.5 for any other: 8 becomes 16 or 12.
     */
    public static float spellShare(float meleeCalculation, Morphs.Type morph) {
        return meleeCalculation * (morph == Morphs.Type.BEAM ? BEAM_GAIN : SPELL_GAIN);
    }

    public static double steelPoise(LivingEntity attacker, DynamicAnimation animation) {
        return infused(attacker, animation) ? STEEL_POISE : 1.0;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getSource() instanceof EpicFightDamageSource source)
                || !(source.m_7639_() instanceof LivingEntity attacker)) return;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor = source.getAnimation();
        DynamicAnimation animation = accessor == null ? null : accessor.get();
        // infused needs an element and plainSkill needs none, so at most one branch applies; the
        // plain branch passes base 1 and a bonus of PLAIN_GAIN - 1, about 0.2, to DamageBonusLink.
        if (infused(attacker, animation)) event.setAmount(event.getAmount() * STEEL_SHARE);
        else if (plainSkill(attacker, animation))
            event.setAmount(DamageBonusLink.apply(event, event.getAmount(),
                    1, PLAIN_GAIN - 1));
    }
}

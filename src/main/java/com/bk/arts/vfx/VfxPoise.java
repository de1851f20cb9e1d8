package com.bk.arts.vfx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/// Stagger for effect hits, applied only after the target accepted the damage. Epic Fight's own
/// stun carries it: the reaction picks the stun and the poise damage its length. Stance is a bar
/// only the Poise add-on keeps, so Epic Fight alone has nothing to lower with it.
public final class VfxPoise {
    private VfxPoise() {}

    /// "long" gives a long stun, "medium" a short one, anything else none. Length is poise/200 s
    /// within 0.1..1 s: the fire fan's 100 poise stuns for 0.5 s.
    public static void fixedHit(LivingEntity target, LivingEntity attacker, double poise, double stance,
                                String reaction, Vec3 source) {
        StunType stun = "long".equals(reaction) ? StunType.LONG : "medium".equals(reaction) ? StunType.SHORT : null;
        if (stun == null || poise <= 0.0 || !target.m_6084_()) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch != null) patch.applyStun(stun, (float) Math.max(0.1, Math.min(1.0, poise / 200.0)));
    }

    /// Stagger scaled from the damage: 10 poise and 1 stance per point, so a 6-damage beam sweep
    /// deals 60 poise. The context is the reaction captured from the cast's profile.
    public static void effectHit(LivingEntity target, LivingEntity attacker, float damage, String context,
                                 Vec3 source) {
        fixedHit(target, attacker, damage * 10.0, damage, context == null || context.isEmpty() ? "medium" : context,
                source);
    }
}

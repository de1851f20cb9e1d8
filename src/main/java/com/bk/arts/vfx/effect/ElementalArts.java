package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.StaggerContext;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Element-driven pieces shared by the selected stages: the default origin, the slash look and the ground path. */
public final class ElementalArts {
    private ElementalArts() {}

    /// Chest height (0.82 of the eye height, as BeamEntity uses) and 0.9 blocks ahead along the
    /// aim. It samples no blade, so previews can use it.
    public static Vec3 origin(LivingEntity caster) {
        return caster.m_20182_().m_82520_(0.0, caster.m_20192_() * 0.82, 0.0)
                .m_82549_(ForwardArcAim.direction(caster).m_82490_(0.9));
    }

    /// Shows the element's slash look on the caster's weapon for ticks ticks. It travels as a SLASH
    /// flight following the caster: f = {length 2.5, width 0.4, ticks, caster id, sweep 150°, 1}.
    /// Visual only; NONE shows nothing.
    public static void slashLook(LivingEntity caster, Element element, int ticks) {
        if (element == null || element == Element.NONE || ticks <= 0
                || !(caster.m_9236_() instanceof ServerLevel level)) return;
        FlightSpec spec = SkillFx.spec(element.school(), FlightSpec.Tier.MID, 1.0F, 12, 6);
        FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SLASH, spec, origin(caster),
                ForwardArcAim.direction(caster), 0, 2.5F, 0.4F, ticks, caster.m_19879_(), 150.0F, 1.0F));
    }

    /// Sends a ground path of the element from at along the caster's level heading: it advances
    /// one block a tick for 12 blocks, raising a surge at each step and hitting once whoever it
    /// crosses. It stops where the ground steps more than 1.5 blocks. Hits replay the stagger
    /// context of the cast that sent it.
    public static void path(ServerLevel level, LivingEntity caster, Vec3 at, Element element, float damage) {
        if (element == null || element == Element.NONE) return;
        Vec3 heading = ForwardArcAim.direction(caster.m_146908_(), 0.0F, false);
        EffectTicker.add(new Path(level, caster, at, heading, element,
                SkillFx.spec(element.school(), FlightSpec.Tier.MID, 1.0F, 12, 6), damage, StaggerContext.capture(caster)));
    }

    private static final class Path implements TickingEffect {
        final ServerLevel level; final LivingEntity caster; final Vec3 heading; final Element element;
        final FlightSpec visual; final float damage; final String context;
        final Set<UUID> struck = new HashSet<>();
        Vec3 at; int step;

        Path(ServerLevel level, LivingEntity caster, Vec3 at, Vec3 heading, Element element, FlightSpec visual,
             float damage, String context) {
            this.level = level; this.caster = caster; this.at = at; this.heading = heading; this.element = element;
            this.visual = visual; this.damage = damage; this.context = context;
        }

        @Override public boolean tick() {
            if (!caster.m_6084_() || caster.m_9236_() != level || step++ >= 12) return true;
            Vec3 next = at.m_82549_(heading);
            // Probed from 2 up: a wall any taller starts the probe inside it and reads as a 2-block step.
            double ground = Bursts.groundNear(level, next.m_82520_(0.0, 2.0, 0.0));
            if (Math.abs(ground - at.f_82480_) > 1.5) return true;
            at = new Vec3(next.f_82479_, ground, next.f_82481_);
            FlightPacket.surge(level, visual, at.m_82520_(0.0, 0.02, 0.0), heading, 2, 14, 4, 0.8F,
                    element == Element.FROST);
            if (damage <= 0.0F) return false;
            DamageSource source = Bursts.damage(caster);
            // A 0.9 sphere at mid-height covers the 1.5-block column the surge rises in.
            for (LivingEntity target : Bursts.targets(level, caster, at.m_82520_(0.0, 0.75, 0.0), 0.9)) {
                if (struck.contains(target.m_20148_())) continue;
                target.f_19802_ = 0;
                if (target.m_6469_(source, damage)) {
                    struck.add(target.m_20148_());
                    VfxPoise.effectHit(target, caster, damage, context, at);
                }
            }
            return false;
        }
    }
}

package com.bk.arts.vfx.effect;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// Shared pieces of area effects: the caster's damage source, the ground under a point and the
/// targets inside a sphere.
public final class Bursts {
    /** How far below a probe the ground is looked for. */
    private static final double SCAN = 6.0;

    private Bursts() {}

    /** The caster's own attack source, player or mob, so kill credit and armour work as for a swing. */
    public static DamageSource damage(LivingEntity caster) {
        return caster instanceof Player player ? caster.m_269291_().m_269075_(player)
                : caster.m_269291_().m_269333_(caster);
    }

    /// Y of the first solid top surface at most 6 blocks below the probe. A miss returns the bottom
    /// of the scan, so wave lanes over a drop are skipped by their height test. It only reads
    /// blocks, so read-only threat queries may call it.
    public static double groundNear(ServerLevel level, Vec3 probe) {
        BlockHitResult ground = level.m_45547_(new ClipContext(probe, probe.m_82520_(0.0, -SCAN, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return ground.m_6662_() == HitResult.Type.MISS ? probe.f_82480_ - SCAN : ground.m_82450_().f_82480_;
    }

    /// Living targets whose box comes within radius of the point and that a wall does not hide
    /// from it. The caster, the dead, spectators, allies either way and players the attacking
    /// player may not harm are left out. The sight line starts 0.05 up, off a ground point.
    public static List<LivingEntity> targets(ServerLevel level, LivingEntity caster, Vec3 at, double radius) {
        Vec3 eye = at.m_82520_(0.0, 0.05, 0.0);
        return level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(radius), target -> target != caster
                && target.m_6084_() && !target.m_5833_() && !target.m_7307_(caster) && !caster.m_7307_(target)
                && !(caster instanceof Player player && target instanceof Player victim && !player.m_7099_(victim))
                && closest(at, target.m_20191_()).m_82557_(at) <= radius * radius
                && level.m_45547_(new ClipContext(eye, target.m_20191_().m_82399_(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).m_6662_() == HitResult.Type.MISS);
    }

    /** Hurts every target once; the hurt cooldown is cleared so a target struck just before still takes it. */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage) {
        DamageSource source = damage(caster);
        for (LivingEntity target : targets(level, caster, at, radius)) {
            target.f_19802_ = 0;
            target.m_6469_(source, damage);
        }
    }

    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(Math.max(box.f_82288_, Math.min(point.f_82479_, box.f_82291_)),
                Math.max(box.f_82289_, Math.min(point.f_82480_, box.f_82292_)),
                Math.max(box.f_82290_, Math.min(point.f_82481_, box.f_82293_)));
    }
}

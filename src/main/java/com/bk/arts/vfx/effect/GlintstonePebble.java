/*
 * Places a small projectile body in the world and lets its per-tick method move it step by step.
 * Every cast overload ends in the one taking a FlightSpec. That overload moves the start onto the
 * caster's heading line and pulls it back out of any wall between the eye and the start. It sends
 * the launch visual and sound only if the body was added. Each tick the body sweeps its next step
 * against block shapes and living targets and stops at whichever it reaches first; otherwise it
 * advances until its lifetime ends. finish sends the landing or dissolve visual and removes the
 * body.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;
import com.bk.arts.vfx.registry.WAEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/// Pebble shell: a straight-line projectile that stops at the first block or body
/// in its path, or dissolves after its lifetime.
public final class GlintstonePebble {
    public static final float SPEED = 1.25f;
    /**
     * Tick count before the body dissolves; at 1.25 blocks per tick it travels at most 15 blocks.
     */
    public static final int LIFE = 12;
    public static final double RADIUS = 0.1;

    private GlintstonePebble() {
    }

    /// The ordinary Glintstone projectile visual.
    public static FlightSpec visual() {
        return SkillFx.spear(School.GLINT);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, Vec3 direction,
                            float damage, EffectCombatProfile profile) {
        cast(level, caster, at, direction, damage, profile, School.GLINT);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, Vec3 direction,
                            float damage, EffectCombatProfile profile, School school) {
        cast(level, caster, at, direction, damage, profile, SkillFx.spear(school));
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, Vec3 direction,
                            float damage, EffectCombatProfile profile, FlightSpec spec) {
        School school = spec.school();
        // A zero-length or non-finite direction ends the cast silently with no body spawned.
        if (direction.m_82556_() < 1.0E-8 || !Double.isFinite(direction.m_82556_())) return;
        at = ForwardArcAim.frontOrigin(caster, at);
        Vec3 eye = caster.m_146892_();
        BlockHitResult wall = level.m_45547_(new ClipContext(eye, at,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.m_6662_() != HitResult.Type.MISS) {
            // When a block lies between the eye and the start, the start moves to the hit point
            // and then 0.1 blocks back toward the eye, so the body begins outside the block.
            at = wall.m_82450_().m_82549_(eye.m_82546_(at).m_82541_().m_82490_(RADIUS));
        }
        Body body = new Body(level, caster, at, direction.m_82541_(), damage, profile, spec);
        // The launch packet and sound are sent only if the server accepted the body.
        if (level.m_7967_(body)) {
            FlightPacket.launch(level, spec, at, direction.m_82541_());
            ReviewedIgnitionSounds.play(level,at,school,"launch");
        }
    }

    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final float damage;
        private final EffectCombatProfile profile;
        private final School school;
        private final FlightSpec spec;
        private int age;
        /**
         * Guards finish and the tick method so the landing effects and removal happen once.
         */
        private boolean ended;

        Body(ServerLevel world, LivingEntity caster, Vec3 at, Vec3 dir, float damage,
             EffectCombatProfile profile, FlightSpec spec) {
            super(WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = dir;
            this.damage = damage;
            this.profile = profile;
            this.spec = spec;
            this.school = spec.school();
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            this.m_5602_(caster);
            flight(spec).heading(dir, SPEED).lifetime(LIFE + 1);
        }

        @Override public void m_8119_() {
            if (ended || m_213877_()) return;
            this.m_6075_();
            // The body is discarded without a landing or dissolve visual if its caster dies, is
            // removed or changes level.
            if (!caster.m_6084_() || caster.m_213877_() || caster.m_9236_() != world) {
                ended = true;
                this.m_146870_();
                return;
            }
            Vec3 from = m_20182_();
            Vec3 to = from.m_82549_(direction.m_82490_(SPEED));
            AABB query = new AABB(from, to).m_82400_(RADIUS);
            double first = Double.POSITIVE_INFINITY;
            LivingEntity victim = null;
            // Blocks are scanned before bodies, and a body replaces the earliest contact only when
            // strictly earlier, so a tie goes to the block and leaves no victim.
            for (VoxelShape shape : world.m_186434_(this, query)) {
                for (AABB block : shape.m_83299_()) {
                    double f = contact(from, to, block);
                    if (f < first) first = f;
                }
            }
            for (LivingEntity target : world.m_6443_(
                    LivingEntity.class, query, this::canHit)) {
                double f = contact(from, to, target.m_20191_());
                if (f < first) {
                    first = f;
                    victim = target;
                }
            }
            if (Double.isFinite(first)) {
                // first is a fraction of the step: an entry 0.5 blocks away gives 0.5 / 1.25 =
                // 0.4, putting the hit 40% of the way from 'from' to 'to'.
                Vec3 hit = from.m_82549_(to.m_82546_(from).m_82490_(first));
                m_6034_(hit.f_82479_, hit.f_82480_, hit.f_82481_);
                // A touched body with zero damage still stops the pebble and plays the impact.
                if (victim != null && damage > 0) {
                    DamageSource source = caster instanceof Player p
                            ? caster.m_269291_().m_269075_(p)
                            : caster.m_269291_().m_269333_(caster);
                    LivingEntity target = victim;
                    if (profile != null) {
                        // With a profile, the damage runs inside profile.run, and profile.hit is
                        // called only if the damage was accepted.
                        profile.run(() -> {
                            if (target.m_6469_(source, damage)) profile.hit(target,caster,hit);
                        });
                    } else {
                        target.m_6469_(source, damage);
                    }
                }
                // Pebble hits the first wall or body only; it has no residual scan.
                finish(hit, true);
                return;
            }
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            m_20256_(direction.m_82490_(SPEED));
            this.f_19812_ = true;
            // Age counts only steps that moved freely; after 12 of them the pebble dissolves at
            // its last position.
            if (++age >= LIFE) finish(to, false);
        }

        private double contact(Vec3 from, Vec3 to, AABB box) {
            AABB expanded = box.m_82400_(RADIUS);
            // Starting inside the grown box counts as contact at the very start of the step.
            if (expanded.m_82390_(from)) return 0;
            return expanded.m_82371_(from, to)
                    .map(hit -> from.m_82554_(hit) / SPEED)
                    .orElse(Double.POSITIVE_INFINITY);
        }

        private boolean canHit(LivingEntity target) {
            return target != caster && target.m_6084_() && !target.m_5833_()
                    && !target.m_7307_(caster) && !caster.m_7307_(target)
                    && !(caster instanceof Player p && target instanceof Player q
                    && !p.m_7099_(q));
        }

        private void finish(Vec3 at, boolean hit) {
            if (ended) return;
            ended = true;
            if (hit) {
                FlightPacket.landing(world, spec, at, direction, true);
                ReviewedIgnitionSounds.play(world,at,school,"impact");
            } else {
                FlightPacket.dissolve(world, spec, at, direction);
            }
            this.m_146870_();
        }

    }
}

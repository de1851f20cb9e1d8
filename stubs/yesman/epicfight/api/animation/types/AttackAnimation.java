// Stand-in for Epic Fight's AttackAnimation: an action clip that attacks with the main hand in its phases.
package yesman.epicfight.api.animation.types;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class AttackAnimation extends ActionAnimation {
    /// The blade of LivingEntityPatch reaches 1.45 blocks from the hand, taken at the edge of the
    /// attacker's box: a zombie 2 blocks ahead (box from 1.7) is in reach, one 2.5 ahead is not.
    private static final double REACH = 1.45;

    private final Phase[] phases;

    public AttackAnimation(float convertTime, boolean repeat, float totalTime,
                           AnimationAccessor<? extends StaticAnimation> accessor, Armature armature, Phase... phases) {
        super(convertTime, repeat, totalTime, accessor, armature);
        this.phases = phases;
    }

    /// The weapon hits from preDelay until contact, in seconds of the clip.
    public record Phase(float preDelay, float contact) {}

    /// One server tick from prev to elapsed: in each phase whose window the tick meets, every living
    /// target in reach in front of the attacker (not the attacker, the dead or spectators) is hit
    /// once, for the attacker's attack damage, by a source naming this clip. Phases land hit after
    /// hit, so a blade hit leaves the target no hurt cooldown.
    public void attackTick(LivingEntityPatch<?> patch, AnimationAccessor<? extends StaticAnimation> self, float prev,
                           float elapsed, Map<Phase, Set<LivingEntity>> struck) {
        LivingEntity attacker = patch.getOriginal();
        Vec3 facing = Vec3.m_82498_(0F, attacker.m_146908_());
        for (Phase phase : phases) {
            if (elapsed < phase.preDelay() || prev > phase.contact()) continue;
            Set<LivingEntity> hit = struck.computeIfAbsent(phase, p -> new HashSet<>());
            for (LivingEntity target : attacker.m_9236_().m_6443_(LivingEntity.class, attacker.m_20191_().m_82400_(REACH),
                    t -> t != attacker && t.m_6084_() && !t.m_5833_() && !hit.contains(t)
                            && t.m_20182_().m_82546_(attacker.m_20182_()).m_82526_(facing) > 0.0)) {
                hit.add(target);
                target.m_6469_(new EpicFightDamageSource(attacker.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                        .m_246971_(attacker instanceof Player ? DamageTypes.PLAYER_ATTACK : DamageTypes.MOB_ATTACK),
                        attacker, attacker, self), (float) attacker.m_21051_(Attributes.f_22281_).m_22135_());
                target.f_19802_ = 0;
            }
        }
    }
}

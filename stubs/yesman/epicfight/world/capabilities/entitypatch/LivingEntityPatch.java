// Stand-in for Epic Fight's LivingEntityPatch: the Epic Fight side of a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DirectStaticAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.StunType;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    /// Every held item counts as a blade reaching 1.45 blocks down its joint's -Z.
    private static final Collider BLADE = new Collider(new Vec3(0D, 0D, -0.75D), new Vec3(0.2D, 0.2D, 0.7D));

    private final Animator animator;
    private final EntityState state = new EntityState();
    /// Position and yaw at the last two animator ticks.
    private double xOld, yOld, zOld, x, y, z;
    private float yRotOld, yRot;

    public LivingEntityPatch(T original) {
        super(original);
        this.animator = isLogicalClient() ? new Animator(this) : new ServerAnimator(this);
        xOld = x = original.m_20185_();
        yOld = y = original.m_20186_();
        zOld = z = original.m_20189_();
        yRotOld = yRot = original.m_146908_();
    }

    /// Called once a tick by EpicFightCapabilities.tickAnimators.
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        x = original.m_20185_();
        y = original.m_20186_();
        z = original.m_20189_();
        yRotOld = yRot;
        yRot = original.m_146908_();
        animator.tick();
    }

    public Animator getAnimator() { return animator; }

    /// Null on a client copy.
    public ServerAnimator getServerAnimator() { return animator instanceof ServerAnimator server ? server : null; }

    public Armature getArmature() { return Armatures.BIPED; }

    public EntityState getEntityState() { return state; }

    public double getXOld() { return xOld; }

    public double getYOld() { return yOld; }

    public double getZOld() { return zOld; }

    /// Turns model space (facing -Z) by the yaw, lerped from the last tick: with the 180° turn callers
    /// add, yaw 90 (facing -X) maps model -Z to world -X.
    public OpenMatrix4f getModelMatrix(float partialTicks) {
        float yaw = yRotOld + (original.m_146908_() - yRotOld) * partialTicks;
        return new OpenMatrix4f().rotateDeg(-yaw, Vec3f.Y_AXIS);
    }

    /// The main hand while an attack animation plays, else null.
    public InteractionHand getAttackingHand() {
        return animator.getPlayerFor(null).getRealAnimation().get() instanceof AttackAnimation ? InteractionHand.MAIN_HAND : null;
    }

    public Joint getParentJointOfHand(InteractionHand hand) {
        return getArmature().searchJointByName(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R");
    }

    /// Null for an empty hand.
    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return original.m_21120_(hand).m_41619_() ? null : new CapabilityItem(BLADE);
    }

    /// Plays here and, when a client runs, on the client copy of this entity.
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        animator.playAnimation(animation, transitionTimeModifier);
        Minecraft client = Minecraft.m_91087_();
        if (!isLogicalClient() && client != null && client.f_91073_ != null) {
            Entity copy = client.f_91073_.m_6815_(original.m_19879_());
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(copy, LivingEntityPatch.class);
            if (patch != null) {
                patch.getAnimator().playAnimation(animation, transitionTimeModifier);
            }
        }
    }

    /// Plays a hit reaction named after the stun for stunTime seconds; NONE does nothing. For
    /// example LONG for 0.5 s plays epicfight:stun_long for 10 ticks.
    public boolean applyStun(StunType stunType, float stunTime) {
        if (stunType == StunType.NONE) {
            return false;
        }
        ResourceLocation name = new ResourceLocation("epicfight", "stun_" + stunType.name().toLowerCase(Locale.ROOT));
        playAnimationSynchronized(new DirectStaticAnimation(0F, false, stunTime, name, Armatures.BIPED), 0F);
        return true;
    }
}

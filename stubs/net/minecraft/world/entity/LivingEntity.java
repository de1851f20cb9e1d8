// Stand-in for Minecraft's LivingEntity (1.20.1, SRG names): health, held items, attack damage and hurt.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() {
    }

    @Override protected void m_7378_(CompoundTag tag) {
    }

    @Override protected void m_7380_(CompoundTag tag) {
    }

    /// The client copy is made by the mirror, not from a packet.
    @Override public Packet<ClientGamePacketListener> m_5654_() { return null; }

    /// Forge's LivingTickEvent comes first; a cancelled one skips the tick.
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
    }

    @Override public void m_6075_() {
        super.m_6075_();
        if (f_19802_ > 0) f_19802_--;
    }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }

    public float m_21233_() { return 20.0F; }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack m_21205_() { return mainHand; }

    /// Attack damage is 1 plus the held weapon's damage: 1 + 5 = 6 with an iron sword. Other attributes are absent.
    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute != Attributes.f_22281_ ? null : new AttributeInstance(
                () -> 1.0 + (m_21205_().m_41720_() instanceof SwordItem sword ? sword.m_43299_() : 0.0F));
    }

    /// A block ray from eye to eye.
    public boolean m_142582_(Entity target) {
        return target.m_9236_() == m_9236_() && m_9236_().m_45547_(new ClipContext(m_146892_(), target.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /// Refused on a client, when dead, or while more than 10 of the 20 invulnerability ticks remain;
    /// otherwise LivingHurtEvent may change (or cancel) the amount, health drops and at 0 the entity dies.
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || m_21224_() || f_19802_ > 10) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        f_19802_ = 20;
        m_21153_(health - Math.max(0.0F, event.getAmount()));
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /// Removed at once (no death animation here).
    public void m_6667_(DamageSource source) { m_146870_(); }
}

// Stand-in for Minecraft's DamageSource (1.20.1, SRG names).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageType m_269415_() { return type.m_203334_(); }

    public String m_19385_() { return m_269415_().msgId(); }

    /// The causing entity (the attacker), which may differ from the direct one (a projectile).
    public Entity m_7639_() { return causing; }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}

// Stand-in for Minecraft's SwordItem (1.20.1, SRG names): the tier folded into one damage number.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final float attackDamage;

    /// Damage is the sword's 3 plus its tier's bonus: iron 3 + 2 = 5.
    public SwordItem(float attackDamage, Properties properties) {
        super(properties.m_41487_(1));
        this.attackDamage = attackDamage;
    }

    public float m_43299_() { return attackDamage; }
}

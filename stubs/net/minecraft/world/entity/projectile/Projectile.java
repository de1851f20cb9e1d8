// Stand-in for Minecraft's Projectile (1.20.1, SRG names).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /**
     * Null clears the owner here; Minecraft's setOwner ignores null.
     */
    public void m_5602_(Entity owner) { this.owner = owner == null ? null : owner.m_20148_(); }
}

// Stand-in for Minecraft's Player (1.20.1, SRG names): name, sneaking pose, spectator flag, permission level.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected String name = "Player";
    private boolean spectator;
    private int permissionLevel;

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    protected Player(Level level) {
        this(EntityType.f_20532_, level);
    }

    @Override public Component m_7755_() { return Component.m_237113_(name); }

    @Override public float m_20192_() { return m_20089_() == Pose.CROUCHING ? 1.27F : 1.62F; }

    @Override public Pose m_20089_() { return m_6144_() ? Pose.CROUCHING : Pose.STANDING; }

    @Override public boolean m_5833_() { return spectator; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    public int permissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    /// No teams, so any player may hurt any other.
    public boolean m_7099_(Player other) { return true; }

    /// A dead player stays in the level (with no respawn here) rather than being removed.
    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
    }
}

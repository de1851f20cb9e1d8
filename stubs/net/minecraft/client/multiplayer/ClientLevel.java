// Stand-in for Minecraft's ClientLevel (1.20.1, SRG names): the client's copy of the world; particles go to its engine.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientLevel extends Level {
    private final Minecraft minecraft;

    public ClientLevel(Minecraft minecraft) {
        super(true);
        this.minecraft = minecraft;
    }

    /// The blocks are those of the server level it mirrors, so client visuals land on what setblock placed.
    @Override
    public boolean isSolid(int x, int y, int z) {
        return ServerLifecycleHooks.getCurrentServer().m_129783_().isSolid(x, y, z);
    }

    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        minecraft.f_91061_.m_107370_(options, x, y, z, xd, yd, zd);
    }
}

// Stand-in for Minecraft's SingleQuadParticle (1.20.1, SRG names): one camera-facing quad of quadSize.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class SingleQuadParticle extends Particle {
    /** 0.1 .. 0.2 at random, as vanilla. */
    protected float f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** Four vertices: the corners (-1,-1) (-1,1) (1,1) (1,-1) turned to face the camera, scaled by the quad size. */
    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float x = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.f_82479_);
        float y = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.f_82480_);
        float z = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.f_82481_);
        // Vanilla also turns the quad about the view axis by the particle's interpolated roll when
        // that is not zero; this stub always uses the bare camera rotation, so rolled particles
        // draw unrolled.
        Quaternionf turn = camera.m_253121_();
        float size = this.m_5902_(partialTick);
        float u0 = this.m_5970_(), u1 = this.m_5952_(), v0 = this.m_5950_(), v1 = this.m_5951_();
        int light = this.m_6355_(partialTick);
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        for (float[] c : corners) {
            Vector3f v = new Vector3f(c[0], c[1], 0.0F).rotate(turn).mul(size).add(x, y, z);
            buffer.m_5483_(v.x(), v.y(), v.z()).m_7421_(c[2], c[3])
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_).m_85969_(light).m_5752_();
        }
    }

    @Override
    public Particle m_6569_(float scale) {
        this.f_107663_ *= scale;
        return super.m_6569_(scale);
    }

    public float m_5902_(float partialTick) {
        return this.f_107663_;
    }

    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5950_();

    protected abstract float m_5951_();
}

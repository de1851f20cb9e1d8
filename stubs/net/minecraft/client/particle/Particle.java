// Stand-in for Minecraft's Particle (1.20.1, SRG names): position, motion, age and colour, ticked by the ParticleEngine.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Particle {
    protected final ClientLevel f_107208_;
    protected double f_107209_, f_107210_, f_107211_;
    protected double f_107212_, f_107213_, f_107214_;
    protected double f_107215_, f_107216_, f_107217_;
    private AABB bb;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected boolean f_107220_;
    protected float f_107221_ = 0.6F;
    protected float f_107222_ = 1.8F;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_172258_ = 0.98F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107208_ = level;
        this.bb = new AABB(x, y, z, x, y, z);
        this.m_107250_(0.2F, 0.2F);
        this.m_107264_(x, y, z);
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
        // Between 4 and 40 ticks: 4 / (0.1..1.0).
        this.f_107225_ = (int) (4.0F / (this.f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    /** As vanilla: the given motion is jittered by up to 0.4 per axis, then rescaled to 0.045..0.135 with a 0.1 lift. */
    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd + (Math.random() * 2.0D - 1.0D) * 0.4D;
        this.f_107216_ = yd + (Math.random() * 2.0D - 1.0D) * 0.4D;
        this.f_107217_ = zd + (Math.random() * 2.0D - 1.0D) * 0.4D;
        double speed = (Math.random() + Math.random() + 1.0D) * 0.15D;
        double length = Math.sqrt(f_107215_ * f_107215_ + f_107216_ * f_107216_ + f_107217_ * f_107217_);
        this.f_107215_ = f_107215_ / length * speed * 0.4D;
        this.f_107216_ = f_107216_ / length * speed * 0.4D + 0.1D;
        this.f_107217_ = f_107217_ / length * speed * 0.4D;
    }

    public Particle m_6569_(float scale) {
        this.m_107250_(0.2F * scale, 0.2F * scale);
        return this;
    }

    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.f_107216_ -= 0.04D * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        if (this.f_107218_) {
            this.f_107215_ *= 0.7F;
            this.f_107217_ *= 0.7F;
        }
    }

    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType m_7556_();

    public void m_107274_() {
        this.f_107220_ = true;
    }

    public boolean m_107276_() {
        return !this.f_107220_;
    }

    public void m_107253_(float r, float g, float b) {
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
    }

    protected void m_107250_(float width, float height) {
        if (width != this.f_107221_ || height != this.f_107222_) {
            this.f_107221_ = width;
            this.f_107222_ = height;
            double x0 = (bb.f_82288_ + bb.f_82291_ - width) / 2.0D;
            double z0 = (bb.f_82290_ + bb.f_82293_ - width) / 2.0D;
            this.m_107259_(new AABB(x0, bb.f_82289_, z0, x0 + width, bb.f_82289_ + height, z0 + width));
        }
    }

    public void m_107264_(double x, double y, double z) {
        this.f_107212_ = x;
        this.f_107213_ = y;
        this.f_107214_ = z;
        float half = this.f_107221_ / 2.0F;
        this.m_107259_(new AABB(x - half, y, z - half, x + half, y + this.f_107222_, z + half));
    }

    /**
     * Moves by the step; with physics on, a fall stops on the top of a solid block (the flat world's floor or a placed
     * block). Sideways steps are not blocked: particles here only land.
     */
    public void m_6257_(double dx, double dy, double dz) {
        double wanted = dy;
        // Every fall is checked here, whereas vanilla skips collision for very fast steps and also
        // blocks sideways moves.
        if (this.f_107219_ && dy < 0.0D) {
            AABB below = new AABB(bb.f_82288_, bb.f_82289_ + dy, bb.f_82290_, bb.f_82291_, bb.f_82289_, bb.f_82293_);
            for (VoxelShape shape : this.f_107208_.m_186434_(null, below)) {
                for (AABB box : shape.m_83299_()) {
                    if (box.f_82292_ <= bb.f_82289_ + 1.0E-7D) dy = Math.max(dy, box.f_82292_ - bb.f_82289_);
                }
            }
        }
        this.m_107259_(new AABB(bb.f_82288_ + dx, bb.f_82289_ + dy, bb.f_82290_ + dz,
                bb.f_82291_ + dx, bb.f_82292_ + dy, bb.f_82293_ + dz));
        this.f_107212_ = (bb.f_82288_ + bb.f_82291_) / 2.0D;
        this.f_107213_ = bb.f_82289_;
        this.f_107214_ = (bb.f_82290_ + bb.f_82293_) / 2.0D;
        this.f_107218_ = wanted != dy && wanted < 0.0D;
        // Vanilla leaves yd alone here and instead sets stoppedByCollision, which freezes every
        // later move. Zeroing yd lets a landed particle keep drifting sideways.
        if (wanted != dy) this.f_107216_ = 0.0D;
    }

    /** Open sky and no block light: this flat world has no light engine. */
    protected int m_6355_(float partialTick) {
        return LightTexture.m_109885_(0, 15);
    }

    public void m_107259_(AABB box) {
        this.bb = box;
    }
}

// Stand-in for Minecraft's client (1.20.1, SRG names): a view in the server's process that mirrors its overworld.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class Minecraft {
    private static Minecraft instance;

    public final ParticleEngine f_91061_;
    public final GameRenderer f_91063_;
    public final Options f_91066_ = new Options();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private long vertexCount;

    private Minecraft(MinecraftServer server, ServerPlayer player) {
        instance = this;
        this.server = server;
        this.player = player;
        this.f_91073_ = new ClientLevel(this);
        this.f_91061_ = new ParticleEngine(f_91073_, new TextureManager());
        this.f_91063_ = new GameRenderer(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
    }

    /** Null until start. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** A fresh client for this server, seen through this player; it replaces any earlier one. */
    public static Minecraft start(MinecraftServer server, ServerPlayer player) {
        Minecraft client = new Minecraft(server, player);
        client.sync();
        client.f_91063_.m_109153_().setup(client.f_91074_);
        return client;
    }

    /**
     * One client tick, run after each server tick: mirror the server, post ClientTickEvent START, tick client
     * entities, animators, particles and sounds, post END, then draw one frame.
     */
    public void tick() {
        sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Entity entity : f_91073_.entities()) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        EpicFightCapabilities.tickAnimators(true);
        f_91061_.m_107388_();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        vertexCount = f_91063_.render(1.0F);
    }

    /**
     * What spawn packets and entity updates carry: a copy of each server entity (the local player as a LocalPlayer;
     * other players are not shown), its position, rotation, motion, sneaking, synched data, health and held items, and removal with
     * its source.
     */
    private void sync() {
        ServerLevel world = server.m_129783_();
        f_91073_.setGameTime(world.m_46467_());
        for (Entity copy : f_91073_.entities()) {
            Entity source = world.m_6815_(copy.m_19879_());
            if (source == null || source.m_213877_()) copy.m_146870_();
        }
        for (Entity source : world.entities()) {
            Entity copy = f_91073_.m_6815_(source.m_19879_());
            boolean fresh = copy == null;
            if (fresh) {
                copy = source == player ? new LocalPlayer(f_91073_)
                        : source instanceof Player ? null : source.m_6095_().m_20615_(f_91073_);
                if (copy == null) continue;
                copy.m_20234_(source.m_19879_());
                copy.m_20084_(source.m_20148_());
            }
            copy.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
            copy.m_146922_(source.m_146908_());
            copy.m_146926_(source.m_146909_());
            copy.m_20256_(source.m_20184_());
            copy.m_20260_(source.m_6144_());
            copy.m_20088_().copyFrom(source.m_20088_());
            if (source instanceof LivingEntity from && copy instanceof LivingEntity to) {
                to.f_20883_ = from.f_20883_;
                to.m_21153_(from.m_21223_());
                for (InteractionHand hand : InteractionHand.values()) {
                    if (to.m_21120_(hand) != from.m_21120_(hand)) to.m_21008_(hand, from.m_21120_(hand));
                }
            }
            if (fresh) {
                f_91073_.m_7967_(copy);
                if (copy instanceof LocalPlayer local) f_91074_ = local;
            }
        }
    }

    public boolean m_91104_() {
        return false;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public int particleCount() {
        return f_91061_.count();
    }

    public int soundCount() {
        return soundManager.count();
    }

    /** Vertices drawn by the last frame. */
    public long vertexCount() {
        return vertexCount;
    }
}

// Stand-in for Epic Fight's EpicFightCapabilities: patches made on first use, and the animator tick.
package yesman.epicfight.world.capabilities;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;
import yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = new WeakHashMap<>();

    /// The entity's patch when it is of the given type, else null. Only living entities have one.
    @SuppressWarnings("rawtypes")
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        if (!(entity instanceof LivingEntity living)) {
            return null;
        }
        EntityPatch<?> patch = PATCHES.computeIfAbsent(entity, e -> create(living));
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    private static EntityPatch<?> create(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            return new ServerPlayerPatch(player);
        }
        if (entity instanceof Player player && entity.m_9236_().f_46443_) {
            return new AbstractClientPlayerPatch<>(player);
        }
        return new LivingEntityPatch<>(entity);
    }

    /// Ticks every live patch of one side, after that side's entities moved. When the running server
    /// or client is known, patches of an earlier one in this process are left out.
    public static void tickAnimators(boolean clientSide) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft client = Minecraft.m_91087_();
        Level live = clientSide ? (client == null ? null : client.f_91073_) : (server == null ? null : server.m_129783_());
        for (EntityPatch<?> patch : List.copyOf(PATCHES.values())) {
            Entity entity = patch.getOriginal();
            if (patch instanceof LivingEntityPatch<?> living && entity.m_9236_().f_46443_ == clientSide
                    && (live == null || entity.m_9236_() == live) && !entity.m_213877_()) {
                living.tick();
            }
        }
    }
}

// Stand-in for Forge's PacketDistributor: which players a server→client message reaches, tested against the in-process client's player.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> id -> id == p.m_19879_());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(none -> id -> true);
    /// Every player tracks every entity here (one flat level, no view distance); an entity does not track itself.
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> id -> id != e.m_19879_());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> id -> true);

    /// From the target to a test of a receiving player's entity id.
    private final Function<T, IntPredicate> reaches;

    private PacketDistributor(Function<T, IntPredicate> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(reaches.apply(input.get())); }

    public PacketTarget noArg() { return new PacketTarget(reaches.apply(null)); }

    public record PacketTarget(IntPredicate reaches) {}
}

// Stand-in for Forge's PacketDistributor: which players a server→client message reaches, tested against the in-process client's player.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> id -> id == p.m_19879_());

    /// From the target to a test of a receiving player's entity id.
    private final Function<T, IntPredicate> reaches;

    private PacketDistributor(Function<T, IntPredicate> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(reaches.apply(input.get())); }

    public record PacketTarget(IntPredicate reaches) {}
}

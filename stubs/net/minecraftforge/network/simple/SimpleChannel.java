// Stand-in for Forge's SimpleChannel: each message is encoded to bytes, decoded by its index and handled in this process.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
        if (byIndex.putIfAbsent(index, codec) != null) throw new IllegalArgumentException(name + ": index " + index + " taken");
        byType.put(type, codec);
    }

    /// Server → client: reaches the client of this process when one runs and the target takes its player.
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Minecraft client = Minecraft.m_91087_();
        // Only the in-process client's player can receive anything here; Forge sends to whichever
        // player's connection the target names.
        if (client == null || !target.reaches().test(client.f_91074_.m_19879_())) return;
        Codec<M> out = (Codec<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.index);
        out.encoder.accept(message, buf);
        Codec<Object> in = (Codec<Object>) byIndex.get((int) buf.readByte());
        Object received = in.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context();
        // The handler runs at once on the sender's thread, unlike Forge, where the receiving side
        // handles the message later on its network thread.
        in.handler.accept(received, () -> context);
    }
}

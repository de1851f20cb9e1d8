// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /// A Class registers its static @SubscribeEvent methods, any other object its instance ones.
    void register(Object target);

    /// The event type of a bare lambda is not visible at run time: the bus learns it from the
    /// ClassCastException the lambda's own cast throws on a wrong event.
    <T extends Event> void addListener(Consumer<T> consumer);

    /// Returns true when a listener canceled the event: never here, as nothing cancels.
    boolean post(Event event);
}

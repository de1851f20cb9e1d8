// Stand-in for Forge's EventBus: listeners kept in priority order, called in-line by post.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /// refused is null for a listener whose type is known; for a bare lambda it collects the event
    /// classes its cast turned away.
    private record Listener(EventPriority priority, Class<?> type, Consumer<Event> call, Set<Class<?>> refused) {}

    private List<Listener> listeners = List.of();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        Object self = statics ? null : target;
        for (Method m : owner.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            m.setAccessible(true);
            add(new Listener(sub.priority(), m.getParameterTypes()[0], e -> invoke(m, self, e), null));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        add(new Listener(EventPriority.NORMAL, Event.class, (Consumer<Event>) consumer, new HashSet<>()));
    }

    private void add(Listener listener) {
        // A fresh sorted copy: a listener added during a post takes part from the next post on.
        List<Listener> next = new ArrayList<>(listeners);
        next.add(listener);
        next.sort(Comparator.comparing(Listener::priority));
        listeners = next;
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) continue;
            if (l.refused == null) {
                l.call.accept(event);
            } else if (!l.refused.contains(event.getClass())) {
                try {
                    l.call.accept(event);
                } catch (ClassCastException wrongType) {
                    // The lambda's entry cast runs in a frame the trace hides, so its failure tops out
                    // here; a failed cast inside the listener's own body is not ours to swallow.
                    if (!EventBus.class.getName().equals(wrongType.getStackTrace()[0].getClassName())) throw wrongType;
                    l.refused.add(event.getClass());
                }
            }
        }
        return false;
    }

    private static void invoke(Method m, Object self, Event event) {
        try {
            m.invoke(self, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

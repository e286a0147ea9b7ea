// Stand-in for Forge's event bus implementation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Lambda listeners whose parameter type turned out not to take an event class. */
    private final Set<String> refused = ConcurrentHashMap.newKeySet();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // A lambda's parameter type cannot be read by reflection; it is learnt from the cast the lambda
        // makes on its first event of another type (see post).
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)
                    || Modifier.isStatic(method.getModifiers()) != statics || method.getParameterCount() != 1) {
                continue;
            }
            Object receiver = statics ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, receiver, event)));
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(failure.getCause());
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) {
                    listener.handler().accept(event);
                }
                continue;
            }
            String key = System.identityHashCode(listener) + "/" + event.getClass().getName();
            if (refused.contains(key)) {
                continue;
            }
            try {
                listener.handler().accept(event);
            } catch (ClassCastException wrongType) {
                // Thrown by the lambda's own cast (its frame is hidden, so this method is on top):
                // the listener takes another event type. A cast failing inside the handler is rethrown.
                StackTraceElement top = wrongType.getStackTrace()[0];
                if (!top.getClassName().equals(EventBus.class.getName())) {
                    throw wrongType;
                }
                refused.add(key);
            }
        }
        return false;
    }
}

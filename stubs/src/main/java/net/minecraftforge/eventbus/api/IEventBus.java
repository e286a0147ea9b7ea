// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Delivers the events of the listener's parameter type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** An object: its @SubscribeEvent instance methods; a class: its static ones. */
    void register(Object target);

    /** Delivers the event to every listener of its type, in registration order. */
    boolean post(Event event);
}

// Stand-in for Forge's EventBus IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers a listener for the event type that its lambda parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Delivers the event to each listener registered for its type; true when cancelled (never here). */
    boolean post(Event event);
}

// Stand-in for Forge's EventBus: delivers a posted event to each listener registered for its type.
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
    /**
     * Has no priority overloads or cancellation; Forge's bus offers both.
     */
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    @Override
    public boolean post(Event event) {
        for (Consumer<Event> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException otherType) {
                // Forge reads a lambda's event type from its parameter. Here a lambda for another type
                // fails the cast of its parameter in its own (hidden) frame, so the trace starts here.
                StackTraceElement top = otherType.getStackTrace()[0];
                if (!top.getClassName().equals(EventBus.class.getName()) || !top.getMethodName().equals("post")) {
                    throw otherType;
                }
            }
        }
        return false;
    }
}

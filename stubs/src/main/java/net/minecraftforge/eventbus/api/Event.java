// Stand-in for Forge's EventBus Event: the base of every event posted on a bus.
package net.minecraftforge.eventbus.api;

/**
 * Has no cancel or result state, unlike Forge's Event.
 */
public class Event {
}

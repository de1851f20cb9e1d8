// Stand-in for Forge's Event (eventbus 6): the base of every event posted on a bus.
package net.minecraftforge.eventbus.api;

/// Nothing here cancels an event, so there is no cancel flag.
public class Event {
}

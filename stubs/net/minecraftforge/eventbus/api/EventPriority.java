// Stand-in for Forge's EventPriority: HIGH listeners run before NORMAL ones.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGH, NORMAL }

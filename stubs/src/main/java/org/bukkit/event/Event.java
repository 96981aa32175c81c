package org.bukkit.event;

/**
 * Stand-in for Bukkit's event base class: what a script line runs in.
 */
public abstract class Event {
}

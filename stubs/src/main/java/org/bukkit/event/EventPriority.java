// Stand-in for Paper's org.bukkit.event.EventPriority (see README: stubs/).
package org.bukkit.event;

/** Order in which handlers are called: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}

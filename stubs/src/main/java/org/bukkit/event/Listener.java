// Stand-in for Paper's org.bukkit.event.Listener (see README: stubs/).
package org.bukkit.event;

/** Marker for objects whose @EventHandler methods get registered. */
public interface Listener {
}

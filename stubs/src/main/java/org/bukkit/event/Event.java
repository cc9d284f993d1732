// Stand-in for Paper's org.bukkit.event.Event (see README: stubs/).
package org.bukkit.event;

/** Base class of everything passed to PluginManager.callEvent. */
public abstract class Event {

    /** The event's simple class name, as Bukkit reports it. */
    public String getEventName() {
        return getClass().getSimpleName();
    }
}

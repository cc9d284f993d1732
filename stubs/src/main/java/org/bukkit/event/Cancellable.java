// Stand-in for Paper's org.bukkit.event.Cancellable (see README: stubs/).
package org.bukkit.event;

/** An event a handler can cancel. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}

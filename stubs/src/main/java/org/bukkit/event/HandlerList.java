// Stand-in for Paper's org.bukkit.event.HandlerList (see README: stubs/).
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Unregistering handlers; the registrations themselves live in the PluginManager. */
public final class HandlerList {

    private HandlerList() {
    }

    /** Removes every handler the plug-in registered. */
    public static void unregisterAll(Plugin plugin) {
        Bukkit.getPluginManager().unregisterEvents(plugin);
    }

    /** Removes every handler of this very listener object. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}

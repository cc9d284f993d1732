// Stand-in for Paper's org.bukkit.plugin.IllegalPluginAccessException (see README: stubs/).
package org.bukkit.plugin;

/** Thrown when a disabled plug-in registers listeners or tasks. */
public class IllegalPluginAccessException extends RuntimeException {

    public IllegalPluginAccessException(String message) {
        super(message);
    }
}

// Stand-in for Paper's org.bukkit.plugin.InvalidPluginException (see README: stubs/).
package org.bukkit.plugin;

/** Thrown when a plug-in jar cannot be loaded. */
public class InvalidPluginException extends Exception {

    public InvalidPluginException(String message) {
        super(message);
    }

    public InvalidPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}

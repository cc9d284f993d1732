// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException (see README: stubs/).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for Paper's org.bukkit.command.CommandException (see README: stubs/).
package org.bukkit.command;

/** Thrown when a command cannot be run or its executor failed. */
public class CommandException extends RuntimeException {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}

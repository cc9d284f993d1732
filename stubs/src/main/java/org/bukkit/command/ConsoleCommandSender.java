// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender (see README: stubs/).
package org.bukkit.command;

/** The server console as a command sender. */
public interface ConsoleCommandSender extends CommandSender {
}

// Stand-in for Paper's org.bukkit.command.TabCompleter (see README: stubs/).
package org.bukkit.command;

import java.util.List;

/** Suggests completions for the last argument of a command. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}

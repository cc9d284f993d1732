// Stand-in for Paper's org.bukkit.command.PluginCommand (see README: stubs/).
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in a plug-in's plugin.yml, run by the executor the plug-in sets. */
public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) {
            throw new CommandException("Cannot execute command '" + label + "' in plugin "
                    + owner.getName() + " - plugin is disabled.");
        }
        try {
            // Unlike Bukkit, no permission test runs first and a false result sends no usage
            // message. With no executor set this returns false rather than calling the plug-in
            // itself.
            return executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing command '" + label
                    + "' in plugin " + owner.getName(), ex);
        }
    }

    /** The completer's list (the executor's when it completes too). */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        try {
            if (completer != null) {
                return completer.onTabComplete(sender, this, alias, args);
            }
            return executor instanceof TabCompleter tabCompleter
                    ? tabCompleter.onTabComplete(sender, this, alias, args) : null;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception during tab completion for command '/"
                    + alias + "' in plugin " + owner.getName(), ex);
        }
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}

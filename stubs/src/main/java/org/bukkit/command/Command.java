// Stand-in for Paper's org.bukkit.command.Command (see README: stubs/).
package org.bukkit.command;

import java.util.List;

/** A command by name. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    /** Runs the command; returns whether it was handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** The completions for the arguments. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() {
        return name;
    }
}

// Stand-in for Paper's org.bukkit.command.Command (see README: stubs/).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A command: name, aliases, usage and the permission needed to run it. */
public abstract class Command {

    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String usage = "";
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this.name = name;
    }

    /** Runs the command; returns whether it was handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions: by default the names of online players starting with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(last)) {
                names.add(player.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Whether the sender may run this command; tells the sender when not. */
    public boolean testPermission(CommandSender sender) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String node : permission.split(";")) {
            if (sender.hasPermission(node)) {
                return true;
            }
        }
        sender.sendMessage(permissionMessage != null ? permissionMessage
                : "\u00a7cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }
}

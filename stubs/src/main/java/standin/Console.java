// Stand-in for the Paper server's console: starts the server and runs one action a line (see README: stubs/).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;

import standin.plugins.StandIns;

/**
 * A server with a world named "world", the named stand-in plug-ins and the plug-in jar, driven by
 * console actions: its own (join, perm, cmd, tab, inv, tick, restart, stop), then the stand-ins',
 * then WorldActions'.
 */
public final class Console {

    private final File pluginJar;
    private final Server server;
    private final List<StandInPlugin> standIns = new ArrayList<>();
    private Plugin plugin;
    private boolean stopped;

    /** java -jar stubs.jar &lt;plugin jar&gt; [stand-in names...]: actions from standard input until stop. */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("Usage: java -jar stubs.jar <plugin jar> [stand-in names...]");
            System.exit(2);
        }
        Console console = new Console(new File(args[0]), new File("").getAbsoluteFile(),
                Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            console.exec(line);
        }
        console.stop();
        System.exit(0);
    }

    public Console(File pluginJar, File workDir, String... standIns) {
        this.pluginJar = pluginJar;
        this.server = new Server(workDir);
        Bukkit.setServer(server);
        server.createWorld("world");
        for (String name : standIns) {
            StandInPlugin standIn = StandIns.create(name);
            if (standIn == null) {
                server.getLogger().warning("Unknown stand-in plug-in: " + name);
                continue;
            }
            this.standIns.add(standIn);
            server.getPluginManager().enablePlugin(standIn);
        }
        loadPlugin();
    }

    public Server server() {
        return server;
    }

    /** Runs one action; returns everything printed meanwhile. */
    public String exec(String line) {
        StringBuilder buffer = new StringBuilder();
        Out.capture(buffer);
        try {
            run(line);
        } catch (RuntimeException | LinkageError ex) {
            server.getLogger().log(Level.SEVERE, "Action failed: " + line.strip(), ex);
        } finally {
            Out.capture(null);
        }
        return buffer.toString();
    }

    /** Disables the plug-in, then the stand-ins (in reverse order). */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (plugin != null) {
            server.getPluginManager().unloadPlugin(plugin);
        }
        for (int i = standIns.size() - 1; i >= 0; i--) {
            server.getPluginManager().disablePlugin(standIns.get(i));
        }
    }

    private void loadPlugin() {
        try {
            plugin = server.getPluginManager().loadPlugin(pluginJar);
        } catch (InvalidPluginException ex) {
            plugin = null;
            server.getLogger().log(Level.SEVERE, "Could not load '" + pluginJar + "'", ex);
            return;
        }
        server.getPluginManager().enablePlugin(plugin);
    }

    private void run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        String[] words = text.split("\\s+");
        String action = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (action) {
            case "join" -> join(args);
            case "perm" -> perm(args);
            case "cmd", "tab" -> command(action, line);
            case "inv" -> inventory(args);
            case "tick" -> tick(args);
            case "restart" -> restart();
            case "stop" -> stop();
            default -> other(action, args);
        }
    }

    private void join(String[] args) {
        if (args.length < 1 || args.length > 2 || (args.length == 2 && !args[1].equalsIgnoreCase("op"))) {
            Out.println("Usage: join <player> [op]");
            return;
        }
        Player player = server.join(args[0], args.length == 2);
        Out.println(player.getName() + " joined the game");
    }

    private void perm(String[] args) {
        if (args.length != 3 || !(args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false"))) {
            Out.println("Usage: perm <player> <node> <true|false>");
            return;
        }
        Player player = onlinePlayer(args[0]);
        if (player != null) {
            ((StandInPlayer) player).setPermission(args[1], Boolean.parseBoolean(args[2].toLowerCase(Locale.ROOT)));
        }
    }

    /** cmd and tab: the rest of the line after the sender is the command line, a leading '/' optional. */
    private void command(String action, String line) {
        String[] parts = line.stripLeading().split("\\s+", 3);
        if (parts.length < 3 || parts[2].isBlank()) {
            Out.println("Usage: " + action + " <player|console> <command line>");
            return;
        }
        CommandSender sender = parts[1].equalsIgnoreCase("console")
                ? server.getConsoleSender() : onlinePlayer(parts[1]);
        if (sender == null) {
            return;
        }
        String commandLine = parts[2].startsWith("/") ? parts[2].substring(1) : parts[2];
        if (action.equals("cmd")) {
            server.dispatchCommand(sender, commandLine.strip());
            return;
        }
        List<String> completions = server.tabComplete(sender, commandLine);
        if (completions == null) {
            Out.println("Unknown command.");
        } else {
            Out.println("[tab] " + String.join(", ", completions));
        }
    }

    private void inventory(String[] args) {
        if (args.length != 1) {
            Out.println("Usage: inv <player>");
            return;
        }
        Player player = onlinePlayer(args[0]);
        if (player == null) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                Out.println(slot + ": " + Items.describe(item));
            }
        }
    }

    private void tick(String[] args) {
        int n;
        try {
            n = args.length == 1 ? Integer.parseInt(args[0]) : -1;
        } catch (NumberFormatException ex) {
            n = -1;
        }
        if (n < 0) {
            Out.println("Usage: tick <n>");
            return;
        }
        server.tick(n);
    }

    /** Disables the plug-in, closes its class loader, loads the jar anew and enables it; players stay online. */
    private void restart() {
        if (plugin != null) {
            server.getPluginManager().unloadPlugin(plugin);
        }
        loadPlugin();
    }

    private void other(String action, String[] args) {
        for (StandInPlugin standIn : standIns) {
            if (standIn.isEnabled() && standIn.onConsole(action, args)) {
                return;
            }
        }
        if (!WorldActions.run(server, action, args)) {
            Out.println("Unknown action: " + action);
        }
    }

    private Player onlinePlayer(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            Out.println("No player named " + name + " is online.");
        }
        return player;
    }
}

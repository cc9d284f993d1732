// Stand-in for Paper's org.bukkit.Server (see README: stubs/).
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.ServerScheduler;

import standin.Out;
import standin.StandInInventory;
import standin.StandInOfflinePlayer;
import standin.StandInPlayer;
import standin.StandInWorld;

/** The one server: plug-ins, scheduler, services, worlds, online players, commands and the tick counter. */
public class Server {

    private final File workDir;
    private final Logger logger = new PluginLogger(null);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServerScheduler scheduler = new ServerScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> seenNames = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleSender();
    private int currentTick;

    /** A server whose plug-ins keep their data under workDir/plugins. */
    public Server(File workDir) {
        this.workDir = workDir;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getPluginsFolder() {
        return new File(workDir, "plugins");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    // ── ticks ────────────────────────────────────────────────────────────

    public int getCurrentTick() {
        return currentTick;
    }

    /** Advances n ticks one by one, running the tasks due at each. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            scheduler.heartbeat(currentTick);
        }
    }

    // ── worlds ───────────────────────────────────────────────────────────

    public World createWorld(String name) {
        World world = new StandInWorld(name);
        worlds.put(name.toLowerCase(Locale.ROOT), world);
        return world;
    }

    /** The world of that name (ignoring case), or null. */
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    // ── players ──────────────────────────────────────────────────────────

    /** Brings a player online (an offline-mode UUID from the name); one already online stays and gets op set. */
    public Player join(String name, boolean op) {
        Player player = getPlayer(name);
        if (player == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new StandInPlayer(name, id);
            online.put(id, player);
            seenNames.put(id, name);
        }
        player.setOp(op);
        return player;
    }

    /** The online player with exactly this name, ignoring case, or null. */
    public Player getPlayer(String name) {
        // Only an exact match, ignoring case, counts here. Bukkit's getPlayer also falls back to
        // an online name that starts with the given text; getPlayerExact does not.
        for (Player player : online.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** The online player, else an offline one named as last seen (null name when never seen). */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        return player != null ? player : new StandInOfflinePlayer(id, seenNames.get(id));
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(new ArrayList<>(online.values()));
    }

    // ── inventories and profiles ─────────────────────────────────────────

    /** A chest-like inventory: as on the server, 9 to 54 slots in whole rows of 9. */
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new StandInInventory(size, title);
    }

    public PlayerProfile createProfile(UUID id) {
        return new PlayerProfile(id, null);
    }

    // ── commands ─────────────────────────────────────────────────────────

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** A command some plug-in declares, by name or alias, optionally as "plugin:name"; null when none does. */
    public PluginCommand getPluginCommand(String name) {
        String label = name.toLowerCase(Locale.ROOT);
        int colon = label.indexOf(':');
        String namespace = colon < 0 ? null : label.substring(0, colon);
        String local = label.substring(colon + 1);
        for (Plugin plugin : pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin java
                    && (namespace == null || namespace.equals(java.getName().toLowerCase(Locale.ROOT)))) {
                PluginCommand command = java.getCommand(local);
                if (command != null) {
                    return command;
                }
            }
        }
        return null;
    }

    /** Runs "label args..." (no leading '/'); prints "Unknown command." and returns false when none matches. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = parts.length == 0 ? null : getPluginCommand(parts[0]);
        if (command == null) {
            // This stub prints the line to Out. The server sends its unknown-command message to
            // the sender instead.
            Out.println("Unknown command.");
            return false;
        }
        try {
            command.execute(sender, parts[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause() != null ? ex.getCause() : ex);
        }
        return true;
    }

    /**
     * The completions for a partly typed "label args..." line, split like a client does
     * (a trailing space gives an empty last argument); null when no command matches.
     */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            return null;
        }
        try {
            return command.tabComplete(sender, parts[0].toLowerCase(Locale.ROOT),
                    Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex.getCause() != null ? ex.getCause() : ex);
            return List.of();
        }
    }

    /** The console: named CONSOLE, has every permission, prints messages as "[CONSOLE] text". */
    private static final class ConsoleSender implements ConsoleCommandSender {

        @Override
        public void sendMessage(String message) {
            Out.println("[CONSOLE] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }
}

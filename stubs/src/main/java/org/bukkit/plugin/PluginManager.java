// Stand-in for Paper's org.bukkit.plugin.PluginManager (see README: stubs/).
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** Loads, enables and disables plug-ins, and passes events to their listeners. */
public class PluginManager {

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    // ── plug-ins ─────────────────────────────────────────────────────────

    /** Reads the jar's plugin.yml, loads its main class in a class loader of its own and instantiates it. */
    public Plugin loadPlugin(File jar) throws InvalidPluginException {
        // A missing dependency is reported here as InvalidPluginException, where Bukkit throws
        // UnknownDependencyException.
        JavaPlugin plugin = JavaPluginLoader.load(server, jar);
        String name = plugin.getName();
        List<String> missing = new ArrayList<>();
        for (String dependency : plugin.getDescription().getDepend()) {
            if (!plugins.containsKey(dependency)) {
                missing.add(dependency);
            }
        }
        if (plugins.containsKey(name) || !missing.isEmpty()) {
            JavaPluginLoader.close(plugin);
            throw new InvalidPluginException(missing.isEmpty()
                    ? "A plugin named " + name + " is already loaded"
                    : "Unknown/missing dependency plugins: " + missing
                    + ". Please download and install these plugins to run '" + name + "'.");
        }
        plugins.put(name, plugin);
        return plugin;
    }

    /** Disables the plug-in, forgets it and closes its class loader. */
    public void unloadPlugin(Plugin plugin) {
        disablePlugin(plugin);
        plugins.remove(plugin.getName(), plugin);
        if (plugin instanceof JavaPlugin java) {
            JavaPluginLoader.close(java);
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Enables the plug-in (adding it when new); one whose onEnable throws is logged and disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugins.putIfAbsent(plugin.getName(), plugin);
        plugin.getLogger().info("Enabling " + plugin.getName());
        try {
            // Unlike Bukkit, enabling here fires no PluginEnableEvent and registers no plugin.yml
            // commands in a command map.
            setEnabled(plugin, true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName()
                    + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plug-in's tasks and drops its listeners and services. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName());
        try {
            // No PluginDisableEvent is fired before onDisable, unlike Bukkit.
            setEnabled(plugin, false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        unregisterEvents(plugin);
    }

    private static void setEnabled(Plugin plugin, boolean enabled) {
        ((PluginBase) plugin).setEnabled(enabled);
    }

    /**
     * The default of a permission some loaded plug-in declares in plugin.yml:
     * "true", "false", "op" or "not op"; null when undeclared (then only operators have it).
     */
    public String getPermissionDefault(String node) {
        String key = node.toLowerCase(Locale.ROOT);
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin java) {
                String value = java.getDescription().getPermissionDefaults().get(key);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    // ── events ───────────────────────────────────────────────────────────

    /** Registers every method of the listener annotated @EventHandler that takes one Event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        Collections.addAll(methods, listener.getClass().getMethods());
        Collections.addAll(methods, listener.getClass().getDeclaredMethods());
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            // Events are later matched by isInstance against the parameter type, with no
            // HandlerList lookup, so a handler whose event class lacks getHandlerList is
            // registered here, where Bukkit refuses it with IllegalPluginAccessException.
            registrations.add(new Registration(listener, plugin, method, params[0].asSubclass(Event.class),
                    handler.priority(), handler.ignoreCancelled()));
        }
    }

    public void unregisterEvents(Plugin plugin) {
        registrations.removeIf(r -> r.plugin == plugin);
    }

    public void unregisterEvents(Listener listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    /**
     * Calls, LOWEST to MONITOR, every handler whose parameter accepts the event; the list is taken
     * before the first call. A handler's exception is logged and the others still run.
     */
    public void callEvent(Event event) {
        // Events are not checked against the calling thread, whereas Bukkit throws
        // IllegalStateException when a synchronous event comes from another thread or an
        // asynchronous one from the main thread.
        List<Registration> snapshot = new ArrayList<>(registrations);
        snapshot.sort(Comparator.comparing(r -> r.priority));
        for (Registration r : snapshot) {
            if (!r.type.isInstance(event) || !r.plugin.isEnabled()) {
                continue;
            }
            if (r.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException ex) {
                r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + r.plugin.getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                r.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + r.plugin.getName(), ex);
            }
        }
    }

    private record Registration(Listener listener, Plugin plugin, Method method, Class<? extends Event> type,
                                EventPriority priority, boolean ignoreCancelled) {
    }
}

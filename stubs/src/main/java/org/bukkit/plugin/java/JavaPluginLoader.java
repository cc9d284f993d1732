// Stand-in for Paper's org.bukkit.plugin.java.JavaPluginLoader (see README: stubs/).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads a plug-in jar: its plugin.yml, a class loader of its own, an instance of its main class. */
public final class JavaPluginLoader {

    /** What the JavaPlugin being constructed picks up in its constructor. */
    private record Pending(Server server, PluginDescriptionFile description, File jar, URLClassLoader loader) {
    }

    private static Pending pending;

    private JavaPluginLoader() {
    }

    public static JavaPlugin load(Server server, File jar) throws InvalidPluginException {
        if (!jar.isFile()) {
            throw new InvalidPluginException(jar + " does not exist");
        }
        PluginDescriptionFile description;
        try (JarFile file = new JarFile(jar)) {
            JarEntry entry = file.getJarEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidPluginException(jar + " does not contain plugin.yml");
            }
            try (InputStream in = file.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        } catch (IOException ex) {
            throw new InvalidPluginException("Cannot read " + jar, ex);
        }

        URLClassLoader loader;
        try {
            loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        } catch (IOException ex) {
            throw new InvalidPluginException("Cannot open " + jar, ex);
        }
        try {
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader)
                    .asSubclass(JavaPlugin.class);
            // Bukkit's JavaPlugin constructor gets its setup from its PluginClassLoader. Here a
            // static field holds that setup only while the constructor runs, and the finally block
            // clears it.
            pending = new Pending(server, description, jar, loader);
            return main.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException ex) {
            closeQuietly(loader);
            throw new InvalidPluginException("Cannot find main class `" + description.getMain() + "'", ex);
        } catch (ClassCastException ex) {
            closeQuietly(loader);
            throw new InvalidPluginException("main class `" + description.getMain() + "' must extend JavaPlugin", ex);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
            closeQuietly(loader);
            throw new InvalidPluginException("Abnormal plugin type", ex);
        } finally {
            pending = null;
        }
    }

    /** Called by the JavaPlugin constructor: hands it what load() prepared. */
    static void initialize(JavaPlugin plugin) {
        Pending p = pending;
        if (p == null) {
            throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        }
        pending = null;
        // Bukkit makes the data folder beside the plug-in jar. Here it goes under the server's
        // plugins folder, wherever the jar lies.
        plugin.init(p.server(), p.description(), new File(p.server().getPluginsFolder(), p.description().getName()),
                p.jar(), p.loader());
    }

    /** Closes the plug-in's class loader (after it was disabled). */
    public static void close(JavaPlugin plugin) {
        closeQuietly(plugin.classLoader);
    }

    private static void closeQuietly(URLClassLoader loader) {
        try {
            loader.close();
        } catch (IOException ignored) {
            // Nothing left to release.
        }
    }
}

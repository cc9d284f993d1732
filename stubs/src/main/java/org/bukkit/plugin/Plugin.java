// Stand-in for Paper's org.bukkit.plugin.Plugin (see README: stubs/).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plug-in as the server sees it. */
public interface Plugin {

    String getName();

    boolean isEnabled();

    Server getServer();

    Logger getLogger();

    File getDataFolder();

    void onEnable();

    void onDisable();
}

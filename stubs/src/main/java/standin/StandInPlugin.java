// Stand-in for the plug-ins PixelChests hooks into, as the server sees them (see README: stubs/).
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginLogger;

/** Base of the stand-in plug-ins (Vault, PlaceholderAPI, ...): enabled by the Console, no jar. */
public abstract class StandInPlugin extends PluginBase {

    private final String name;
    private final Logger logger;

    protected StandInPlugin(String name) {
        this.name = name;
        this.logger = new PluginLogger(name);
    }

    /** A console action this stand-in handles; returns false when it does not know the action. */
    public boolean onConsole(String action, String[] args) {
        return false;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final File getDataFolder() {
        return new File(getServer().getPluginsFolder(), name);
    }
}

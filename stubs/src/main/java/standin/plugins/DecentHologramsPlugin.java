// Stand-in for the DecentHolograms plug-in, keeping its holograms in memory (see README: stubs/).
package standin.plugins;

import java.util.LinkedHashMap;
import java.util.Map;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.Location;

import standin.Out;
import standin.StandInPlugin;

/**
 * Holds holograms in memory by name in insertion order: adding a name again replaces the old
 * entry, removal needs that same object, disabling clears all, and "holo" prints each.
 */
public class DecentHologramsPlugin extends StandInPlugin {

    private final Map<String, Hologram> holograms = new LinkedHashMap<>();

    public DecentHologramsPlugin() {
        super("DecentHolograms");
    }

    /** The enabled DecentHolograms stand-in of the running server, or null. */
    public static DecentHologramsPlugin instance() {
        return StandIns.enabled("DecentHolograms", DecentHologramsPlugin.class);
    }

    public Hologram hologram(String name) {
        return holograms.get(name);
    }

    public void add(Hologram hologram) {
        holograms.put(hologram.getName(), hologram);
    }

    public void remove(Hologram hologram) {
        holograms.remove(hologram.getName(), hologram);
    }

    @Override
    public void onDisable() {
        holograms.clear();
    }

    /** {@code holo}: prints every hologram with its location and lines. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("holo")) return false;
        if (holograms.isEmpty()) Out.println("no holograms");
        for (Hologram hologram : holograms.values()) {
            Location loc = hologram.getLocation();
            String world = loc.getWorld() == null ? "?" : loc.getWorld().getName();
            Out.println("hologram " + hologram.getName() + " " + world + " " + StandIns.num(loc.getX())
                    + " " + StandIns.num(loc.getY()) + " " + StandIns.num(loc.getZ()));
            for (String line : hologram.getLines()) {
                Out.println("  " + line);
            }
        }
        return true;
    }
}

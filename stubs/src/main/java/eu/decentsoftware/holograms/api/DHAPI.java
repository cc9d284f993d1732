// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.DHAPI (see README: stubs/).
package eu.decentsoftware.holograms.api;

import java.util.List;

import eu.decentsoftware.holograms.api.holograms.Hologram;

import org.bukkit.Location;

import standin.plugins.DecentHologramsPlugin;

public final class DHAPI {

    private DHAPI() {
    }

    private static DecentHologramsPlugin plugin() {
        DecentHologramsPlugin plugin = DecentHologramsPlugin.instance();
        if (plugin == null) throw new IllegalStateException("DecentHolograms is not enabled");
        return plugin;
    }

    /** The hologram of that name, or null. */
    public static Hologram getHologram(String name) {
        DecentHologramsPlugin plugin = DecentHologramsPlugin.instance();
        return plugin == null ? null : plugin.hologram(name);
    }

    /** Creates an empty hologram; IllegalArgumentException if the name is taken. */
    public static Hologram createHologram(String name, Location location) {
        DecentHologramsPlugin plugin = plugin();
        if (plugin.hologram(name) != null) {
            throw new IllegalArgumentException("Hologram with that name already exists: " + name);
        }
        Hologram hologram = new Hologram(plugin, name, location.clone());
        plugin.add(hologram);
        return hologram;
    }

    public static void moveHologram(Hologram hologram, Location location) {
        hologram.setLocation(location.clone());
    }

    public static void setHologramLines(Hologram hologram, List<String> lines) {
        hologram.setLines(lines);
    }
}

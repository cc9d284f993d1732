// Stand-in for DecentHolograms' eu.decentsoftware.holograms.api.holograms.Hologram (see README: stubs/).
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

import standin.plugins.DecentHologramsPlugin;

public class Hologram {

    private final DecentHologramsPlugin owner;
    private final String name;
    private Location location;
    private List<String> lines = new ArrayList<>();

    public Hologram(DecentHologramsPlugin owner, String name, Location location) {
        this.owner = owner;
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<String> getLines() {
        return new ArrayList<>(lines);
    }

    public void setLines(List<String> lines) {
        this.lines = new ArrayList<>(lines);
    }

    /** Removes the hologram. */
    public void delete() {
        // DecentHolograms also hides a deleted hologram from players; this stub only drops it from
        // its plug-in's records.
        owner.remove(this);
    }
}

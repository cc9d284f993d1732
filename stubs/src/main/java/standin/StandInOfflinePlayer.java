// Stand-in for Paper's offline player behind org.bukkit.OfflinePlayer (see README: stubs/).
package standin;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player known by id (and maybe name); online when the server has a player with that id. */
public class StandInOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;

    public StandInOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() { return id; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return getPlayer() != null; }

    @Override
    public Player getPlayer() { return Bukkit.getPlayer(id); }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer other && Objects.equals(id, other.getUniqueId());
    }

    @Override
    public int hashCode() { return Objects.hashCode(id); }

    @Override
    public String toString() { return "StandInOfflinePlayer{" + name + "," + id + "}"; }
}

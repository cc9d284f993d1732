// Stand-in for Paper's org.bukkit.OfflinePlayer (see README: stubs/).
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A player known to the server, online or not. */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    /** The online player, or null when offline. */
    Player getPlayer();
}

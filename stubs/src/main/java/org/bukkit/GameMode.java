// Stand-in for Paper's org.bukkit.GameMode (see README: stubs/).
package org.bukkit;

/** A player's game mode. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}

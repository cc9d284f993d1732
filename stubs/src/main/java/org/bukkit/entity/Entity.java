// Stand-in for Paper's org.bukkit.entity.Entity (see README: stubs/).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** Something in a world that is not a block. */
public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    void remove();

}

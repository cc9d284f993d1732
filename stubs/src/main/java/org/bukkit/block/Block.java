// Stand-in for Paper's org.bukkit.block.Block (see README: stubs/).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** A view of one block position in a world. */
public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Block getRelative(int dx, int dy, int dz);

    BlockState getState();
}

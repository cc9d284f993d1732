// Stand-in for Paper's org.bukkit.block.BlockState (see README: stubs/).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/** The state of a block. */
public interface BlockState {
    Block getBlock();

    Material getType();

    Location getLocation();
}

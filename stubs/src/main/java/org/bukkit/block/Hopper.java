// Stand-in for Paper's org.bukkit.block.Hopper (see README: stubs/).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A hopper block's state; its inventory is live. */
public interface Hopper extends BlockState, InventoryHolder {
    @Override
    Inventory getInventory();
}

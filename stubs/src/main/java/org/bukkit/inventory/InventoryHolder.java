// Stand-in for Paper's org.bukkit.inventory.InventoryHolder (see README: stubs/).
package org.bukkit.inventory;

/** Something that has an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}

// Stand-in for Paper's org.bukkit.inventory.Inventory (see README: stubs/).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** A fixed number of item slots. */
public interface Inventory {
    int getSize();

    /** The stored stack (null when empty); an index outside throws ArrayIndexOutOfBoundsException. */
    ItemStack getItem(int index);

    /** Stores a copy; null or AIR clears the slot. */
    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    /** Adds copies; returns what did not fit, keyed by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

}

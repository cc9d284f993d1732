// Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent (see README: stubs/).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player closed an inventory view. */
public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public HumanEntity getPlayer() { return view.getPlayer(); }

    /** The top inventory of the view. */
    public Inventory getInventory() { return view.getTopInventory(); }
}

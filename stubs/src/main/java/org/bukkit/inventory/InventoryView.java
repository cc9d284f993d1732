// Stand-in for Paper's org.bukkit.inventory.InventoryView (see README: stubs/).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open inventory: the top inventory above the player's own. */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }

    /** The inventory a raw slot belongs to, or null when outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        if (rawSlot < top.getSize() + bottom.getSize()) return bottom;
        return null;
    }

    /** The slot index within the inventory a raw slot belongs to. */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}

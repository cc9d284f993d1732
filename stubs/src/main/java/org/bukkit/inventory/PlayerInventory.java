// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (see README: stubs/).
package org.bukkit.inventory;

/** A player's 36-slot inventory with a held slot. */
public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setHeldItemSlot(int slot);
}

// Stand-in for Paper's org.bukkit.entity.HumanEntity (see README: stubs/).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A human: a player with an inventory and an open inventory view. */
public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** The open view, or null when none is open. */
    InventoryView getOpenInventory();

    String getName();
}

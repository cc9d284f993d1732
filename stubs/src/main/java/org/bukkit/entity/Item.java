// Stand-in for Paper's org.bukkit.entity.Item (see README: stubs/).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}

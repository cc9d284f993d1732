// Stand-in for Paper's org.bukkit.inventory.EquipmentSlot (see README: stubs/).
package org.bukkit.inventory;

/** Slots an entity holds or wears items in. */
public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}

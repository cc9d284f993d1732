// Stand-in for Paper's org.bukkit.World (see README: stubs/).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A world of blocks and entities. */
public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    /** Drops a copy of the stack as an item entity at the centre of the location's block. */
    Item dropItemNaturally(Location location, ItemStack item);

    Item dropItem(Location location, ItemStack item);

    /** Entities within the box of half-sizes x, y, z around the location that pass the filter (null = all). */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z,
                                         Predicate<? super Entity> filter);

    List<Entity> getEntities();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);
}

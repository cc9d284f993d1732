// Stand-in for Paper's world implementation behind org.bukkit.World (see README: stubs/).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A world kept in maps: block types by position (AIR when absent), hoppers' inventories and item entities. */
public class StandInWorld implements World {
    private final String name;
    private final Map<Pos, Material> blocks = new HashMap<>();
    private final Map<Pos, HopperState> hoppers = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new BlockView(this, new Pos(x, y, z));
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Every block that is not AIR, ordered by x, then y, then z. */
    public List<Block> getNonAirBlocks() {
        return blocks.keySet().stream()
                .sorted(Comparator.comparingInt(Pos::x).thenComparingInt(Pos::y).thenComparingInt(Pos::z))
                .map(pos -> (Block) new BlockView(this, pos))
                .toList();
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        // Every drop lands at the centre of the block holding the location, and dropItemNaturally
        // does the same; on Paper, dropItem spawns at the exact location and dropItemNaturally
        // adds a random offset.
        Location centre = new Location(this, location.getBlockX() + 0.5,
                location.getBlockY() + 0.5, location.getBlockZ() + 0.5);
        ItemEntity entity = new ItemEntity(centre, item.clone());
        entities.add(entity);
        return entity;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z,
                                                Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            // Each entity counts as a single point at its location, whereas Paper tests the box
            // against each entity's bounding box.
            if (Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z
                    && (filter == null || filter.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Nobody watches particles here.
    }

    @Override
    public String toString() {
        return "StandInWorld{" + name + "}";
    }

    private Material typeAt(Pos pos) {
        return blocks.getOrDefault(pos, Material.AIR);
    }

    private void setTypeAt(Pos pos, Material type) {
        if (type == null || type.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, type);
        }
        if (type != Material.HOPPER) hoppers.remove(pos);
    }

    private record Pos(int x, int y, int z) {
    }

    /** A light view of one position; equal to any other view of the same world and position. */
    private static final class BlockView implements Block {
        private final StandInWorld world;
        private final Pos pos;

        BlockView(StandInWorld world, Pos pos) {
            this.world = world;
            this.pos = pos;
        }

        @Override
        public Material getType() { return world.typeAt(pos); }

        @Override
        public void setType(Material type) { world.setTypeAt(pos, type); }

        @Override
        public Location getLocation() { return new Location(world, pos.x(), pos.y(), pos.z()); }

        @Override
        public World getWorld() { return world; }

        @Override
        public int getX() { return pos.x(); }

        @Override
        public int getY() { return pos.y(); }

        @Override
        public int getZ() { return pos.z(); }

        @Override
        public Block getRelative(int dx, int dy, int dz) {
            return world.getBlockAt(pos.x() + dx, pos.y() + dy, pos.z() + dz);
        }

        @Override
        public BlockState getState() {
            if (getType() == Material.HOPPER) {
                // The same HopperState object comes back on every call for a position, so changes
                // made through it are live at once, whereas Paper builds a new snapshot on each
                // getState call.
                return world.hoppers.computeIfAbsent(pos, p -> new HopperState(this));
            }
            return new PlainState(this, getType());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlockView other && other.world == world && other.pos.equals(pos);
        }

        @Override
        public int hashCode() {
            return Objects.hash(world.name, pos);
        }

        @Override
        public String toString() {
            return "Block{" + world.name + "," + pos.x() + "," + pos.y() + "," + pos.z() + "=" + getType() + "}";
        }
    }

    /** A snapshot of a block without extra data. */
    private record PlainState(Block block, Material type) implements BlockState {
        @Override
        public Block getBlock() { return block; }

        @Override
        public Material getType() { return type; }

        @Override
        public Location getLocation() { return block.getLocation(); }
    }

    /** A hopper's state; kept per position so its 5-slot inventory lives on. */
    private static final class HopperState implements Hopper {
        private final Block block;
        private final Inventory inventory;

        HopperState(Block block) {
            this.block = block;
            this.inventory = new StandInInventory(5, "Hopper");
        }

        @Override
        public Block getBlock() { return block; }

        @Override
        public Material getType() { return Material.HOPPER; }

        @Override
        public Location getLocation() { return block.getLocation(); }

        @Override
        public Inventory getInventory() { return inventory; }
    }

    /** An item lying in this world. */
    private final class ItemEntity implements Item {
        private final UUID id = UUID.randomUUID();
        private final Location location;
        private ItemStack stack;

        ItemEntity(Location location, ItemStack stack) {
            this.location = location;
            this.stack = stack;
        }

        @Override
        public UUID getUniqueId() { return id; }

        @Override
        public Location getLocation() { return location.clone(); }

        @Override
        public World getWorld() { return StandInWorld.this; }

        @Override
        public void remove() { entities.remove(this); }

        @Override
        public ItemStack getItemStack() { return stack; }

        @Override
        public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }

        @Override
        public String toString() {
            return "Item{" + stack + " at " + location.getX() + "," + location.getY() + "," + location.getZ() + "}";
        }
    }
}

// Stand-in for what players and the world do on a Paper server, as console actions (see README: stubs/).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Console actions for players and the world "world"; each is also a public method tests call. */
public final class WorldActions {
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("give", "give <player> <MATERIAL> <amount>"),
            Map.entry("place", "place <player> <slot> <x> <y> <z>"),
            Map.entry("use", "use <player> <x> <y> <z>"),
            Map.entry("view", "view <player>"),
            Map.entry("click", "click <player> <raw slot>"),
            Map.entry("drag", "drag <player> <raw slot>..."),
            Map.entry("close", "close <player>"),
            Map.entry("break", "break <player> <x> <y> <z>"),
            Map.entry("gamemode", "gamemode <player> <survival|creative>"),
            Map.entry("drop", "drop <x> <y> <z> <MATERIAL> <amount>"),
            Map.entry("hopper", "hopper <x> <y> <z> [<MATERIAL> <amount>]"),
            Map.entry("explode", "explode <x> <y> <z> <radius>"));

    private WorldActions() {
    }

    /** Runs one action; false when the action is not one of these. */
    public static boolean run(Server server, String action, String[] args) {
        String usage = USAGE.get(action);
        if (usage == null) return false;
        Runnable task;
        try {
            task = parse(server, action, args);
        } catch (UnknownPlayer e) {
            Out.println("No player " + e.getMessage() + " is online.");
            return true;
        } catch (NoWorld e) {
            Out.println("There is no world \"world\".");
            return true;
        } catch (IllegalArgumentException e) {
            Out.println("Usage: " + usage);
            return true;
        }
        task.run();
        return true;
    }

    /** Checks the arguments and returns the action to run; throws IllegalArgumentException when they are bad. */
    private static Runnable parse(Server server, String action, String[] args) {
        switch (action) {
            case "give" -> {
                need(args, 3, false);
                Player player = player(server, args[0]);
                Material material = material(args[1]);
                int amount = positive(args[2]);
                return () -> give(player, material, amount);
            }
            case "place" -> {
                need(args, 5, false);
                Player player = player(server, args[0]);
                int slot = Integer.parseInt(args[1]);
                Location at = location(server, args, 2);
                return () -> place(player, slot, at);
            }
            case "use" -> {
                need(args, 4, false);
                Player player = player(server, args[0]);
                Location at = location(server, args, 1);
                return () -> use(player, at);
            }
            case "view" -> {
                need(args, 1, false);
                Player player = player(server, args[0]);
                return () -> view(player);
            }
            case "click" -> {
                need(args, 2, false);
                Player player = player(server, args[0]);
                int raw = Integer.parseInt(args[1]);
                return () -> click(player, raw);
            }
            case "drag" -> {
                need(args, 2, true);
                Player player = player(server, args[0]);
                int[] slots = new int[args.length - 1];
                for (int i = 1; i < args.length; i++) slots[i - 1] = Integer.parseInt(args[i]);
                return () -> drag(player, slots);
            }
            case "close" -> {
                need(args, 1, false);
                Player player = player(server, args[0]);
                return () -> close(player);
            }
            case "break" -> {
                need(args, 4, false);
                Player player = player(server, args[0]);
                Location at = location(server, args, 1);
                return () -> breakBlock(player, at);
            }
            case "gamemode" -> {
                need(args, 2, false);
                Player player = player(server, args[0]);
                GameMode mode = switch (args[1].toLowerCase()) {
                    case "survival" -> GameMode.SURVIVAL;
                    case "creative" -> GameMode.CREATIVE;
                    default -> throw new IllegalArgumentException(args[1]);
                };
                return () -> gameMode(player, mode);
            }
            case "drop" -> {
                need(args, 5, false);
                Location at = location(server, args, 0);
                Material material = material(args[3]);
                int amount = positive(args[4]);
                return () -> drop(at, material, amount);
            }
            case "hopper" -> {
                if (args.length != 3 && args.length != 5) throw new IllegalArgumentException();
                Location at = location(server, args, 0);
                Material material = args.length == 5 ? material(args[3]) : null;
                int amount = args.length == 5 ? positive(args[4]) : 0;
                return () -> hopper(at, material, amount);
            }
            case "explode" -> {
                need(args, 4, false);
                Location at = location(server, args, 0);
                double radius = Double.parseDouble(args[3]);
                if (!(radius >= 0)) throw new IllegalArgumentException();
                return () -> explode(at, radius);
            }
            default -> throw new IllegalArgumentException(action);
        }
    }

    // ── Actions ─────────────────────────────────────────────────────────────

    /** Adds plain items to the player's inventory; returns how many did not fit. */
    public static int give(Player player, Material material, int amount) {
        if (material.isAir() || amount <= 0) throw new IllegalArgumentException("Nothing to give");
        int left = sum(player.getInventory().addItem(new ItemStack(material, amount)));
        Out.println("Gave " + (amount - left) + " " + material + " to " + player.getName() + ".");
        if (left > 0) Out.println(left + " " + material + " did not fit.");
        return left;
    }

    /** The player places the item in an inventory slot at a location; returns whether it was placed. */
    public static boolean place(Player player, int slot, Location location) {
        PlayerInventory inventory = player.getInventory();
        if (slot < 0 || slot >= inventory.getSize()) {
            Out.println("Slot " + slot + " is outside the inventory of " + player.getName() + ".");
            return false;
        }
        ItemStack item = inventory.getItem(slot);
        if (item == null) {
            Out.println("Slot " + slot + " of " + player.getName() + " is empty.");
            return false;
        }
        Block block = location.getBlock();
        if (!block.getType().isAir()) {
            Out.println("There is " + block.getType() + " at " + coords(block) + " already.");
            return false;
        }
        inventory.setHeldItemSlot(slot);
        block.setType(item.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, item.clone(), player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            Out.println("Placing " + item.getType() + " at " + coords(block) + " was cancelled.");
            return false;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                inventory.setItem(slot, null);
            }
        }
        Out.println(player.getName() + " placed " + block.getType() + " at " + coords(block) + ".");
        return true;
    }

    /** The player right-clicks a block with the main hand; returns whether the event was cancelled. */
    public static boolean use(Player player, Location location) {
        Block block = location.getBlock();
        // Only the event is fired: nothing such as opening a hopper's inventory follows when it is
        // not cancelled, as it would on Paper.
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                player.getInventory().getItemInMainHand(), block, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(event);
        Out.println(player.getName() + " used " + block.getType() + " at " + coords(block)
                + (event.isCancelled() ? " (cancelled)." : "."));
        return event.isCancelled();
    }

    /** Prints the player's open inventory; returns its view, or null when none is open. */
    public static InventoryView view(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            Out.println(player.getName() + " has no inventory open.");
            return null;
        }
        Inventory top = view.getTopInventory();
        Out.println("Open inventory of " + player.getName() + ": " + view.getTitle()
                + " (" + top.getSize() + " slots; raw slot " + top.getSize() + " is the player's slot 0)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null) Out.println(i + ": " + Items.describe(item));
        }
        return view;
    }

    /**
     * The player clicks a raw slot of the open view; when not cancelled the stack moves to the other
     * inventory as a shift-click does. Returns whether the click was cancelled (false when nothing is open).
     */
    public static boolean click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            Out.println(player.getName() + " has no inventory open.");
            return false;
        }
        Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null) {
            Out.println("Raw slot " + rawSlot + " is outside the view.");
            return false;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            Out.println("Click on raw slot " + rawSlot + " was cancelled.");
            return true;
        }
        int slot = view.convertSlot(rawSlot);
        ItemStack stack = clicked.getItem(slot);
        if (stack == null) {
            Out.println("Clicked raw slot " + rawSlot + " (empty).");
            return false;
        }
        // Every click that is not cancelled moves the stack to the other inventory, whatever kind
        // of click is meant; on Paper a plain click would pick the stack up onto the cursor
        // instead.
        Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        Map<Integer, ItemStack> left = other.addItem(stack);
        int moved = stack.getAmount() - sum(left);
        clicked.setItem(slot, left.isEmpty() ? null : left.get(0));
        Out.println("Clicked raw slot " + rawSlot + ": moved " + moved + " " + stack.getType() + ".");
        return false;
    }

    /** The player drags over raw slots of the open view; returns whether the drag was cancelled. */
    public static boolean drag(Player player, int... rawSlots) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            Out.println(player.getName() + " has no inventory open.");
            return false;
        }
        Set<Integer> slots = new LinkedHashSet<>();
        for (int slot : rawSlots) slots.add(slot);
        // Only the event is fired: no items from a cursor are spread over the slots, as they would
        // be on Paper when the drag is allowed.
        InventoryDragEvent event = new InventoryDragEvent(view, slots);
        Bukkit.getPluginManager().callEvent(event);
        Out.println("Drag over raw slots " + slots + (event.isCancelled() ? " was cancelled." : " was allowed."));
        return event.isCancelled();
    }

    /** Closes the player's open inventory. */
    public static void close(Player player) {
        boolean open = player.getOpenInventory() != null;
        player.closeInventory();
        Out.println(open ? player.getName() + " closed the inventory." : player.getName() + " has no inventory open.");
    }

    /** The player breaks a block; returns whether it was broken. */
    public static boolean breakBlock(Player player, Location location) {
        Block block = location.getBlock();
        Material type = block.getType();
        if (type.isAir()) {
            Out.println("There is no block at " + coords(block) + ".");
            return false;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            Out.println("Breaking " + type + " at " + coords(block) + " was cancelled.");
            return false;
        }
        List<ItemStack> drops = new ArrayList<>();
        if (event.isDropItems() && player.getGameMode() != GameMode.CREATIVE) {
            // Drops one item of the block's own type, without the loot tables or tool checks Paper
            // applies, so broken stone gives stone here rather than cobblestone.
            drops.add(new ItemStack(type, 1));
            if (block.getState() instanceof Hopper hopper) {
                for (ItemStack item : hopper.getInventory().getContents()) {
                    if (item != null) drops.add(item);
                }
            }
        }
        block.setType(Material.AIR);
        for (ItemStack drop : drops) block.getWorld().dropItemNaturally(block.getLocation(), drop);
        Out.println(player.getName() + " broke " + type + " at " + coords(block)
                + (drops.isEmpty() ? " (no drops)." : " (" + drops.size() + " drops)."));
        return true;
    }

    /** Sets the player's game mode. */
    public static void gameMode(Player player, GameMode mode) {
        player.setGameMode(mode);
        Out.println(player.getName() + " is now in " + mode + " mode.");
    }

    /** Drops items as entities lying at the location, one per max stack; returns them. */
    public static List<Item> drop(Location location, Material material, int amount) {
        if (material.isAir() || amount <= 0) throw new IllegalArgumentException("Nothing to drop");
        List<Item> dropped = new ArrayList<>();
        int max = new ItemStack(material).getMaxStackSize();
        for (int left = amount; left > 0; left -= max) {
            dropped.add(location.getWorld().dropItem(location, new ItemStack(material, Math.min(left, max))));
        }
        Out.println("Dropped " + amount + " " + material + " at " + coords(location.getBlock())
                + " (" + dropped.size() + " entities).");
        return dropped;
    }

    /** Makes the block a hopper, adds items (material may be null) and prints its contents; returns its inventory. */
    public static Inventory hopper(Location location, Material material, int amount) {
        Block block = location.getBlock();
        if (block.getType() != Material.HOPPER) block.setType(Material.HOPPER);
        Inventory inventory = ((Hopper) block.getState()).getInventory();
        if (material != null && amount > 0) {
            int left = sum(inventory.addItem(new ItemStack(material, amount)));
            if (left > 0) Out.println(left + " " + material + " did not fit.");
        }
        Out.println("Hopper at " + coords(block) + ":");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) Out.println(i + ": " + Items.describe(item));
        }
        return inventory;
    }

    /** An explosion (EntityExplodeEvent) at the location; returns the blocks destroyed. */
    public static List<Block> explode(Location location, double radius) {
        List<Block> blocks = blocksWithin(location, radius);
        EntityExplodeEvent event = new EntityExplodeEvent(blocks);
        Bukkit.getPluginManager().callEvent(event);
        return destroy(event.isCancelled(), event.blockList());
    }

    /** A block explosion (BlockExplodeEvent) at the location; returns the blocks destroyed. */
    public static List<Block> explodeBlock(Location location, double radius) {
        List<Block> blocks = blocksWithin(location, radius);
        BlockExplodeEvent event = new BlockExplodeEvent(blocks);
        Bukkit.getPluginManager().callEvent(event);
        return destroy(event.isCancelled(), event.blockList());
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    private static List<Block> blocksWithin(Location location, double radius) {
        if (!(location.getWorld() instanceof StandInWorld world)) {
            throw new IllegalArgumentException("Not a stand-in world: " + location.getWorld());
        }
        int cx = location.getBlockX();
        int cy = location.getBlockY();
        int cz = location.getBlockZ();
        List<Block> found = new ArrayList<>();
        for (Block block : world.getNonAirBlocks()) {
            double dx = block.getX() - cx;
            double dy = block.getY() - cy;
            double dz = block.getZ() - cz;
            // Every non-air block within straight distance is taken, with no blast resistance or
            // ray checks as in a Paper explosion.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= radius) found.add(block);
        }
        return found;
    }

    private static List<Block> destroy(boolean cancelled, List<Block> blocks) {
        if (cancelled) {
            Out.println("The explosion was cancelled.");
            return List.of();
        }
        List<Block> destroyed = new ArrayList<>(blocks);
        // Blocks become AIR without dropping anything, hopper contents included, whereas on Paper
        // exploded blocks drop items by the event's yield.
        for (Block block : destroyed) block.setType(Material.AIR);
        Out.println("The explosion destroyed " + destroyed.size() + " blocks.");
        return destroyed;
    }

    private static int sum(Map<Integer, ItemStack> items) {
        return items.values().stream().mapToInt(ItemStack::getAmount).sum();
    }

    private static String coords(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ();
    }

    private static void need(String[] args, int count, boolean orMore) {
        if (orMore ? args.length < count : args.length != count) throw new IllegalArgumentException();
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new UnknownPlayer(name);
        return player;
    }

    private static Material material(String name) {
        Material material = Material.valueOf(name.toUpperCase());
        if (material.isAir()) throw new IllegalArgumentException("AIR");
        return material;
    }

    private static int positive(String number) {
        int value = Integer.parseInt(number);
        if (value <= 0) throw new IllegalArgumentException(number);
        return value;
    }

    private static Location location(Server server, String[] args, int from) {
        World world = server.getWorld("world");
        if (world == null) throw new NoWorld();
        return new Location(world, Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]),
                Integer.parseInt(args[from + 2]));
    }

    /** Thrown when a named player is not online. */
    private static final class UnknownPlayer extends RuntimeException {
        UnknownPlayer(String name) {
            super(name, null, false, false);
        }
    }

    /** Thrown when the world "world" does not exist. */
    private static final class NoWorld extends RuntimeException {
        NoWorld() {
            super(null, null, false, false);
        }
    }
}

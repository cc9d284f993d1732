/*
 * Handles placing, right-clicking and breaking quarry chests, and keeps the chest manager's
 * records in step with the world. Placement recognizes the item by its display name, checks
 * distance and the per-player limit, and then registers a new PlacedChest with an empty inventory
 * sized from config. A right-click is cancelled and passed to the module's onOpen, and an
 * inventory is built first if none is cached. Only the owner or an admin may break the chest.
 * Stored items and, outside creative, a fresh chest item go to the breaker, with overflow dropped
 * at the block, and then the record is removed.
 */
package hu.evvovo.pixelchests.module.quarry;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ConfigManager;

import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QuarryChestListener implements Listener {

    private final PixelChests plugin;
    private final QuarryChestModule module;

    public QuarryChestListener(PixelChests plugin, QuarryChestModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    /**
     * HIGH priority runs after lower-priority handlers, and ignoreCancelled skips events that an
     * earlier handler already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Any item that doesn't match passes through untouched, so ordinary chest placement is
        // unaffected.
        if (!isQuarryChestItem(item)) return;

        Player player = event.getPlayer();

        // The nearby-chest check runs only while protection.min_distance is true, which is the
        // default. Cancelling the event keeps the block from being placed.
        if (plugin.getConfigManager().getConfig().getBoolean("protection.min_distance", true)
                && plugin.getChestManager().hasChestNearby(event.getBlock().getLocation())) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("chest_too_close"));
            return;
        }

        // The count is looked up by owner UUID alone. Example: with a limit of 3 and 3 chests
        // already owned, 3 >= 3 cancels the placement.
        int current = plugin.getChestManager().countChestsOf(player.getUniqueId());
        int limit   = plugin.getConfigManager().getPlayerLimit(player);
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager()
                    .getMessage("chest_limit_reached", "{limit}", String.valueOf(limit)));
            return;
        }

        // A random UUID identifies the record. The type string "quarry" is what onInteract and
        // onBreak match against, and the last argument is left null.
        PlacedChest chest = new PlacedChest(
                UUID.randomUUID(), player.getUniqueId(),
                event.getBlock().getLocation(), "quarry", null
        );

        // The inventory size is rows times 9, so the default of 3 rows gives 27 slots. Passing a
        // null holder means the inventory isn't tied to any block.
        int rows = plugin.getConfigManager().getLadak().getInt("quarry.inventory_rows", 3);
        Inventory inv = plugin.getServer().createInventory(null, rows * 9,
                ConfigManager.colorize(plugin.getConfigManager().getLadak()
                        .getString("quarry.gui_title", "&8BányászLáda")));
        // The inventory is attached before addChest, so the record is registered with its storage
        // already in place.
        chest.setCachedInventory(inv);
        plugin.getChestManager().addChest(chest);

        player.sendMessage(plugin.getConfigManager().getMessage("chest_placed",
                "{chest}", ConfigManager.colorize(plugin.getConfigManager().getLadak()
                        .getString("quarry.name", "&9BányászLáda"))));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once for each hand. Keeping only the main hand stops the GUI
        // from opening twice per click.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!Action.RIGHT_CLICK_BLOCK.equals(event.getAction())) return;

        Block block = event.getClickedBlock();
        if (block == null) return;
        if (block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null) return;
        if (!chest.getType().equals("quarry")) return;

        // Cancelling the event stops the vanilla chest screen from opening in place of the
        // module's GUI.
        event.setCancelled(true);
        Player player = event.getPlayer();

        // If no inventory is cached, an empty one is built with the same size and title as at
        // placement.
        if (chest.getCachedInventory() == null) {
            int rows = plugin.getConfigManager().getLadak().getInt("quarry.inventory_rows", 3);
            Inventory inv = plugin.getServer().createInventory(null, rows * 9,
                    ConfigManager.colorize(plugin.getConfigManager().getLadak()
                            .getString("quarry.gui_title", "&8BányászLáda")));
            chest.setCachedInventory(inv);
        }
        module.onOpen(player, chest);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null) return;
        if (!chest.getType().equals("quarry")) return;

        Player player = event.getPlayer();

        // Anyone other than the owner needs pixelchests.admin. Cancelling the event leaves the
        // block standing.
        if (!chest.getOwnerUuid().equals(player.getUniqueId())
                && !player.hasPermission("pixelchests.admin")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // Vanilla drops are turned off, so the plain chest block doesn't drop; the quarry chest
        // item is handed out below in its place.
        event.setDropItems(false);

        if (chest.getCachedInventory() != null) {
            // addItem returns the stacks that didn't fit, and those are dropped at the block.
            // Example: 64 stone with room for only 40 gives the player 40 and drops 24.
            for (ItemStack it : chest.getCachedInventory().getContents()) {
                if (it != null && !it.getType().isAir()) {
                    Map<Integer, ItemStack> leftover = player.getInventory().addItem(it);
                    for (ItemStack drop : leftover.values())
                        block.getWorld().dropItemNaturally(block.getLocation(), drop);
                }
            }
        }

        // Players in creative mode get no chest item back.
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack chestItem = module.createChestItem();
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(chestItem);
            for (ItemStack drop : leftover.values())
                block.getWorld().dropItemNaturally(block.getLocation(), drop);
        }

        plugin.getChestManager().removeChest(chest.getUuid());
        player.sendMessage(plugin.getConfigManager().getMessage("chest_broken"));
    }

    /**
     * An item matches only on exact equality between its display name and the colorized configured
     * quarry name. Null, air and unnamed items never match.
     */
    private boolean isQuarryChestItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        String expectedName = ConfigManager.colorize(
                plugin.getConfigManager().getLadak().getString("quarry.name", "&9BányászLáda"));
        return meta.getDisplayName().equals(expectedName);
    }
}

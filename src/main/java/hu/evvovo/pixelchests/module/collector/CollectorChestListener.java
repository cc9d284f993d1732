/*
 * Handles the block events for collector chests. Placing an item whose display name equals the
 * configured collector name creates a PlacedChest with a storage inventory sized from config;
 * right-clicking such a chest opens the module GUI; breaking it hands its stored items and a new
 * chest item to the breaker. Chests are found by location through the chest manager and matched on
 * the type "collector". Every handler runs at HIGH priority and skips events that are already
 * cancelled.
 */
package hu.evvovo.pixelchests.module.collector;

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

public class CollectorChestListener implements Listener {

    private final PixelChests plugin;
    private final CollectorChestModule module;

    public CollectorChestListener(PixelChests plugin, CollectorChestModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    /**
     * Placement checks run in order: collector item, optional minimum-distance protection,
     * per-player limit; any failure cancels the placement and sends a message.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!isCollectorChestItem(item)) return;

        Player player = event.getPlayer();

        // protection.min_distance defaults to true; when on, any chest the manager finds near this
        // block blocks placement.
        if (plugin.getConfigManager().getConfig().getBoolean("protection.min_distance", true)) {
            if (plugin.getChestManager().hasChestNearby(event.getBlock().getLocation())) {
                event.setCancelled(true);
                player.sendMessage(plugin.getConfigManager().getMessage("chest_too_close"));
                return;
            }
        }

        int current = plugin.getChestManager().countChestsOf(player.getUniqueId());
        int limit = plugin.getConfigManager().getPlayerLimit(player);
        // The limit is inclusive of the count: with a limit of 3, a player who already owns 3
        // chests is refused.
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage(
                    "chest_limit_reached", "{limit}", String.valueOf(limit)));
            return;
        }

        // Each placement gets a new random id and is owned by the placing player.
        PlacedChest chest = new PlacedChest(
                UUID.randomUUID(),
                player.getUniqueId(),
                event.getBlock().getLocation(),
                "collector",
                null
        );

        // Collector raktár mérete a config-ból
        int rows = plugin.getConfigManager().getLadak()
                .getInt("collector.inventory_rows", 4);
        // Size is collector.inventory_rows × 9, e.g. the default 4 rows give 36 slots; the title
        // is colour-coded from collector.gui_title.
        Inventory collectorInv = plugin.getServer().createInventory(
                null, rows * 9,
                ConfigManager.colorize(plugin.getConfigManager().getLadak()
                        .getString("collector.gui_title", "&8GyűjtőLáda")));
        chest.setCachedInventory(collectorInv);

        // The chest is registered only after its inventory is attached.
        plugin.getChestManager().addChest(chest);

        player.sendMessage(plugin.getConfigManager().getMessage("chest_placed",
                "{chest}", ConfigManager.colorize(
                        plugin.getConfigManager().getLadak()
                                .getString("collector.name", "&dGyűjtőLáda"))));
    }

    /**
     * Jobb klikk megnyitja a GUI menüt.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only the main-hand event is handled, so one click opens the GUI once rather than once
        // per hand.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!Action.RIGHT_CLICK_BLOCK.equals(event.getAction())) return;

        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null || !chest.getType().equals("collector")) return;

        // Cancelling stops the vanilla chest screen from opening in place of the module GUI.
        event.setCancelled(true);
        Player player = event.getPlayer();

        // Chests without an inventory get one built on first open, with the same size and title as
        // at placement.
        if (chest.getCachedInventory() == null) {
            int rows = plugin.getConfigManager().getLadak()
                    .getInt("collector.inventory_rows", 4);
            Inventory inv = plugin.getServer().createInventory(
                    null, rows * 9,
                    ConfigManager.colorize(plugin.getConfigManager().getLadak()
                            .getString("collector.gui_title", "&8GyűjtőLáda")));
            chest.setCachedInventory(inv);
        }

        module.onOpen(player, chest);
    }

    /**
     * Törés esetén a GUI-ban lévő tartalom visszakerül a játékoshoz.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null || !chest.getType().equals("collector")) return;

        Player player = event.getPlayer();
        // Only the owner or a holder of pixelchests.admin may break a collector chest; others are
        // refused.
        if (!chest.getOwnerUuid().equals(player.getUniqueId())
                && !player.hasPermission("pixelchests.admin")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // The block's own drops are suppressed; the stored items and the chest item are handed out
        // below instead.
        event.setDropItems(false);

        // GUI tartalom visszaadása
        if (chest.getCachedInventory() != null) {
            for (ItemStack is : chest.getCachedInventory().getContents()) {
                if (is != null && !is.getType().isAir()) {
                    // Whatever does not fit in the player's inventory is dropped at the block.
                    Map<Integer, ItemStack> left = player.getInventory().addItem(is);
                    left.values().forEach(r ->
                            block.getWorld().dropItemNaturally(block.getLocation(), r));
                }
            }
        }

        // Creative players get no chest item back; everyone else receives a fresh one from the
        // module.
        if (player.getGameMode() != GameMode.CREATIVE) {
            Map<Integer, ItemStack> leftover = player.getInventory()
                    .addItem(module.createChestItem());
            leftover.values().forEach(r ->
                    block.getWorld().dropItemNaturally(block.getLocation(), r));
        }

        // The record is removed only after its contents have been returned.
        plugin.getChestManager().removeChest(chest.getUuid());
        player.sendMessage(plugin.getConfigManager().getMessage("chest_broken"));
    }

    /**
     * An item counts as a collector chest purely by its display name matching the colour-coded
     * collector.name exactly.
     */
    private boolean isCollectorChestItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        String expected = ConfigManager.colorize(
                plugin.getConfigManager().getLadak()
                        .getString("collector.name", "&dGyűjtőLáda"));
        return meta.getDisplayName().equals(expected);
    }
}

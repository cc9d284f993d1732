/*
 * Handles placing, right-clicking and breaking chests of type "pixel". Placing an item whose name
 * matches pixel.name records a new PlacedChest with an inventory built from the pixel settings.
 * Right-clicking hands the chest to the module's onOpen instead of the vanilla chest screen.
 * Breaking by the owner or an admin returns the stored items and, outside creative mode, a fresh
 * chest item before the chest manager forgets the chest.
 */
package hu.evvovo.pixelchests.module.pixel;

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

public class PixelChestListener implements Listener {

    private final PixelChests plugin;
    private final PixelChestModule module;

    public PixelChestListener(PixelChests plugin, PixelChestModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    /**
     * Runs at HIGH priority and skips events that are already cancelled, so an earlier handler can
     * block the placement before anything is registered.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        // Any placement not made with a pixel chest item passes through untouched.
        if (!isPixelChestItem(item)) return;

        Player player = event.getPlayer();

        // The spacing rule applies unless protection.min_distance is false; cancelling keeps the
        // item in the player's hand.
        if (plugin.getConfigManager().getConfig().getBoolean("protection.min_distance", true)
                && plugin.getChestManager().hasChestNearby(event.getBlock().getLocation())) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("chest_too_close"));
            return;
        }

        int current = plugin.getChestManager().countChestsOf(player.getUniqueId());
        int limit   = plugin.getConfigManager().getPlayerLimit(player);
        // The limit comes from the config manager per player; reaching it, for example 5 of 5,
        // already blocks the next placement.
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager()
                    .getMessage("chest_limit_reached", "{limit}", String.valueOf(limit)));
            return;
        }

        PlacedChest chest = new PlacedChest(UUID.randomUUID(), player.getUniqueId(),
                event.getBlock().getLocation(), "pixel", null);
        // The slot count is rows times nine, so the default of 3 rows gives 27 slots.
        int rows = plugin.getConfigManager().getLadak().getInt("pixel.inventory_rows", 3);
        Inventory inv = plugin.getServer().createInventory(null, rows * 9,
                ConfigManager.colorize(plugin.getConfigManager().getLadak()
                        .getString("pixel.gui_title", "&8PixelLáda")));
        chest.setCachedInventory(inv);
        // Registration happens only once both checks pass, so a rejected placement never creates a
        // record.
        plugin.getChestManager().addChest(chest);

        player.sendMessage(plugin.getConfigManager().getMessage("chest_placed", "{chest}",
                ConfigManager.colorize(plugin.getConfigManager().getLadak().getString("pixel.name", "&5PixelLáda"))));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // The event fires once for each hand; handling only the main hand stops a single click
        // from opening the GUI twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!Action.RIGHT_CLICK_BLOCK.equals(event.getAction())) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        // Plain chests and chests of other types fall through to their own handling.
        if (chest == null || !chest.getType().equals("pixel")) return;

        // Cancelling prevents the vanilla chest screen from opening.
        event.setCancelled(true);
        // A missing inventory is rebuilt with the same size and title as on placement before the
        // module opens it.
        if (chest.getCachedInventory() == null) {
            int rows = plugin.getConfigManager().getLadak().getInt("pixel.inventory_rows", 3);
            Inventory inv = plugin.getServer().createInventory(null, rows * 9,
                    ConfigManager.colorize(plugin.getConfigManager().getLadak()
                            .getString("pixel.gui_title", "&8PixelLáda")));
            chest.setCachedInventory(inv);
        }
        module.onOpen(event.getPlayer(), chest);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.CHEST) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null || !chest.getType().equals("pixel")) return;

        Player player = event.getPlayer();
        // Breaking is allowed only for the owner or a holder of pixelchests.admin; any other
        // player is refused and the chest remains.
        if (!chest.getOwnerUuid().equals(player.getUniqueId()) && !player.hasPermission("pixelchests.admin")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // Turns off the block's own drops; items are handed out explicitly below.
        event.setDropItems(false);

        if (chest.getCachedInventory() != null) {
            // Stored stacks go to the breaker's inventory, and any part that does not fit drops
            // naturally at the chest's location.
            for (ItemStack it : chest.getCachedInventory().getContents()) {
                if (it == null || it.getType().isAir()) continue;
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(it);
                leftover.values().forEach(drop -> block.getWorld().dropItemNaturally(block.getLocation(), drop));
            }
        }

        // Only non-creative players get the chest item back, dropped at the block when it does not
        // fit.
        if (player.getGameMode() != GameMode.CREATIVE) {
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(module.createChestItem());
            leftover.values().forEach(drop -> block.getWorld().dropItemNaturally(block.getLocation(), drop));
        }

        // The chest is forgotten only after its contents have been handed out.
        plugin.getChestManager().removeChest(chest.getUuid());
        player.sendMessage(plugin.getConfigManager().getMessage("chest_broken"));
    }

    /**
     * Recognition depends solely on the exact colour-translated display name, whatever the
     * material is.
     */
    private boolean isPixelChestItem(ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        return meta.getDisplayName().equals(ConfigManager.colorize(
                plugin.getConfigManager().getLadak().getString("pixel.name", "&5PixelLáda")));
    }
}

/*
 * Handles block events for one upgradeable chest type: placing its item registers a new tracked
 * chest at level 1 with fresh storage, right-clicking a tracked chest of this type replaces the
 * vanilla chest screen with the module's open handler, and breaking one returns its stored items
 * and the chest item to the player before removing it from the chest manager. Every handler runs
 * at HIGH priority, skips events that are already cancelled, and acts only when the item or
 * tracked chest matches this module's type.
 */
package hu.evvovo.pixelchests.module.upgradeable;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;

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
import org.bukkit.inventory.ItemStack;

public class UpgradeableChestListener implements Listener {

    private final PixelChests plugin;
    private final UpgradeableChestModule module;

    public UpgradeableChestListener(PixelChests plugin, UpgradeableChestModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Placements of any other item, including ordinary chests, are left to vanilla.
        if (!module.isChestItem(event.getItemInHand())) return;

        Player player = event.getPlayer();

        // The spacing check is on unless "protection.min_distance" is set to false; a chest too
        // close to another cancels the placement before the limit is checked.
        if (plugin.getConfigManager().getConfig()
                .getBoolean("protection.min_distance", true)
                && plugin.getChestManager().hasChestNearby(event.getBlock().getLocation())) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("chest_too_close"));
            return;
        }

        int current = plugin.getChestManager().countChestsOf(player.getUniqueId());
        int limit   = plugin.getConfigManager().getPlayerLimit(player);
        // The limit counts chests the player already owns: with a limit of 3 and 3 placed, a
        // fourth placement is cancelled.
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage(
                    "chest_limit_reached", "{limit}", String.valueOf(limit)));
            return;
        }

        // A null custom name makes the GUI fall back to the type's configured name.
        PlacedChest chest = new PlacedChest(
                UUID.randomUUID(),
                player.getUniqueId(),
                event.getBlock().getLocation(),
                module.getTypeId(),
                null   // default név
        );
        // The level is stored before the chest is added to the manager, so the chest is registered
        // already at level 1.
        chest.setData("upgrade_level", 1);
        chest.setCachedInventory(module.createStorageInventory());
        plugin.getChestManager().addChest(chest);

        player.sendMessage(plugin.getConfigManager().getMessage(
                "chest_placed", "{chest}",
                ChestConfig.name(plugin, module.getTypeId())));
    }

    // ── Ládanyitás ────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // The interact event fires once per hand; keeping only the main hand stops the chest from
        // opening twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!Action.RIGHT_CLICK_BLOCK.equals(event.getAction())) return;

        Block block = event.getClickedBlock();
        if (block == null || !isChestBlock(block.getType())) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        // Untracked chests and chests of other types are left alone, so vanilla chests and other
        // modules still work.
        if (chest == null || !chest.getType().equals(module.getTypeId())) return;

        // Cancelling stops the vanilla chest screen from opening alongside the module's own
        // screen.
        event.setCancelled(true);

        // Cache inventory betöltése ha még nincs
        if (chest.getCachedInventory() == null) {
            chest.setCachedInventory(module.createStorageInventory());
            // Storage is created lazily on first open and then resized for the stored level, so
            // chests without a cached inventory still open at the right size.
            module.applyLevelToInventory(chest); // méret beállítása szint szerint
        }

        module.onOpen(event.getPlayer(), chest);
    }

    // ── Láda törése ───────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!isChestBlock(block.getType())) return;

        PlacedChest chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null || !chest.getType().equals(module.getTypeId())) return;

        Player player = event.getPlayer();

        // Only the owner or a holder of "pixelchests.admin" may break the chest; anyone else has
        // the break cancelled.
        if (!chest.getOwnerUuid().equals(player.getUniqueId())
                && !player.hasPermission("pixelchests.admin")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // Stops the block from dropping a plain chest; the module's own chest item is handed back
        // below instead.
        event.setDropItems(false);

        // Tartalom visszaadása
        if (chest.getCachedInventory() != null) {
            for (ItemStack item : chest.getCachedInventory().getContents()) {
                if (item != null && !item.getType().isAir()) {
                    // addItem returns whatever did not fit, and that overflow is dropped at the
                    // chest's location so nothing is lost.
                    var leftover = player.getInventory().addItem(item);
                    for (ItemStack drop : leftover.values())
                        block.getWorld().dropItemNaturally(block.getLocation(), drop);
                }
            }
        }

        // Tárgy visszaadása
        if (player.getGameMode() != GameMode.CREATIVE) {
            var leftover = player.getInventory().addItem(module.createChestItem());
            for (ItemStack drop : leftover.values())
                block.getWorld().dropItemNaturally(block.getLocation(), drop);
        }

        // The hologram is removed and the chest marked closed before it is deleted from the
        // manager.
        plugin.getHologramManager().removeHologram(chest);
        plugin.getChestManager().markClosed(chest.getUuid());
        plugin.getChestManager().removeChest(chest.getUuid());
        player.sendMessage(plugin.getConfigManager().getMessage("chest_broken"));
    }

    private boolean isChestBlock(Material m) {
        return m == Material.CHEST || m == Material.TRAPPED_CHEST;
    }
}

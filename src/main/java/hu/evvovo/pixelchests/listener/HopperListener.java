/*
 * Moves items between placed chests and the hoppers directly above and below them on a repeating
 * scheduler task. start reads the hoppers config keys and schedules tick, stop cancels the task,
 * and reload does both so new settings apply. On each run, a chest reported open is skipped and
 * bulk chests use their module's one-item transfers. Every other chest takes at most one item from
 * the hopper above and gives at most one to the hopper below, and is saved only when something
 * moved.
 */
package hu.evvovo.pixelchests.listener;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.module.bulk.BulkChestModule;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tölcsérek a lerakott ládák virtuális tárhelyéhez: a láda feletti tölcsér
 * futásonként egy tárgyat tölt be, az alatta lévő egyet kivesz.
 */
public class HopperListener {

    private final PixelChests plugin;
    private BukkitTask task;

    public HopperListener(PixelChests plugin) {
        this.plugin = plugin;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    public void start() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        if (!cfg.getBoolean("hoppers.enabled", true)) return;
        // The interval is clamped to at least one tick, so a configured 0 or -5 becomes 1, while a
        // missing key gives 8.
        long ticks = Math.max(1L, cfg.getLong("hoppers.interval_ticks", 8L));
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, ticks, ticks);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void reload() {
        stop();
        start();
    }

    // ── Átvitel ───────────────────────────────────────────────────────────

    private void tick() {
        for (PlacedChest chest : plugin.getChestManager().getAllChests()) {
            if (plugin.getChestManager().isOpen(chest.getUuid())) continue;
            Block block = chest.getLocation().getBlock();
            Inventory above = hopperInventory(block.getRelative(0, 1, 0));
            Inventory below = hopperInventory(block.getRelative(0, -1, 0));
            if (above == null && below == null) continue;

            // Bulk chests skip the save below, which only covers changes made to the cached
            // inventory.
            if (plugin.getModuleRegistry().get(chest.getType()) instanceof BulkChestModule bulk) {
                if (above != null) bulk.transferOneInFrom(above, chest);
                if (below != null) bulk.transferOneOutTo(chest, below);
                continue;
            }
            boolean moved = above != null && moveOne(above, chest.getCachedInventory());
            moved |= below != null && moveOne(chest.getCachedInventory(), below);
            if (moved) plugin.getChestManager().saveChest(chest);
        }
    }

    private Inventory hopperInventory(Block block) {
        return block.getType() == Material.HOPPER && block.getState() instanceof Hopper hopper
                ? hopper.getInventory() : null;
    }

    /** Egy tárgyat visz át, ha a célban van neki hely. */
    private boolean moveOne(Inventory from, Inventory to) {
        if (from == null || to == null) return false;
        for (int i = 0; i < from.getSize(); i++) {
            ItemStack item = from.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            ItemStack one = item.clone();
            one.setAmount(1);
            // addItem returns what it could not place, so a non-empty result means the target has
            // no room for this single item. The source slot stays untouched and the next slot is
            // tried.
            if (!to.addItem(one).isEmpty()) continue;
            item.setAmount(item.getAmount() - 1);
            // A slot emptied by the move is set to null rather than left holding an amount of 0.
            from.setItem(i, item.getAmount() > 0 ? item : null);
            return true;
        }
        return false;
    }
}

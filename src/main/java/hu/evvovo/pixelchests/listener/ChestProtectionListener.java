/*
 * Keeps placed chests out of explosions. For both entity and block explosions it removes from the
 * event's block list every block where the chest manager reports a chest, so the explosion leaves
 * those blocks and their contents in place.
 */
package hu.evvovo.pixelchests.listener;

import hu.evvovo.pixelchests.PixelChests;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Robbanások ellen védi a lerakott ládákat: a blokkjuk kikerül a robbanás listájából,
 * így a láda és a tartalma a helyén marad.
 */
public class ChestProtectionListener implements Listener {

    private final PixelChests plugin;

    public ChestProtectionListener(PixelChests plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips explosions that another handler has already cancelled, and HIGH runs
     * after the lower-priority handlers that may have edited the list.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        protect(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        protect(event.blockList());
    }

    private void protect(List<Block> blocks) {
        blocks.removeIf(block -> plugin.getChestManager().getChestAt(block.getLocation()) != null);
    }
}

/*
 * Keeps one DecentHolograms hologram above each placed chest, found by the name "pc_" plus the
 * chest UUID. start only activates when DecentHolograms is loaded, and it schedules a repeating
 * main-thread task. Each run of that task creates, moves or deletes each chest's hologram and
 * rewrites its lines. The line templates come from config.yml, chosen by the chest's category in
 * ladak.yml, and their placeholders are filled from chest data, the owner, production timing and
 * storage counts. stop cancels the task and deletes the holograms, and reload runs stop then start
 * so the enabled flag and refresh interval are read again.
 */
package hu.evvovo.pixelchests.hologram;

import eu.decentsoftware.holograms.api.DHAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.module.bulk.BulkChestModule;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class HologramManager {

    private final PixelChests plugin;
    private BukkitTask        refreshTask;
    /**
     * Guards the DHAPI calls in updateAll and removeHologram, so nothing touches DecentHolograms
     * when it is absent.
     */
    private boolean           dhEnabled = false;

    public HologramManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    public void start() {
        // Presence is checked by plugin name only.
        if (Bukkit.getPluginManager().getPlugin("DecentHolograms") != null) {
            dhEnabled = true;
            scheduleTask();
            plugin.getLogger().info("DecentHolograms integráció aktiválva.");
        }
    }

    public void stop() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        // Holograms are deleted because no task remains to keep them current.
        if (dhEnabled) removeAllHolograms();
    }

    public void reload() {
        stop();
        start();
    }

    // ── Task ──────────────────────────────────────────────────────────────

    private void scheduleTask() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // When holograms are disabled, existing ones are deleted and no task is scheduled, so
        // refreshTask stays null.
        if (!cfg.getBoolean("holograms.enabled", true)) {
            removeAllHolograms();
            return;
        }
        // The interval is clamped to at least one tick and is used for both the initial delay and
        // the period. The default of 4 ticks refreshes five times a second at 20 TPS.
        long ticks = Math.max(1L, cfg.getLong("holograms.refresh_ticks", 4L));
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, ticks, ticks);
    }

    // ── Core update ───────────────────────────────────────────────────────

    private void updateAll() {
        if (!dhEnabled) return;

        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // Read on every run, so a config reload that disables holograms halts updates but leaves
        // the last-drawn holograms in place until stop or reload.
        if (!cfg.getBoolean("holograms.enabled", true)) return;

        double offset = cfg.getDouble("holograms.height_offset", 2.5);

        for (PlacedChest chest : plugin.getChestManager().getAllChests()) {
            boolean visible = isVisible(chest);
            // The deterministic name is what lets later runs find the same hologram again.
            String holoName = "pc_" + chest.getUuid();
            // Hidden chests have any existing hologram deleted on every run.
            if (!visible) {
                Hologram existing = DHAPI.getHologram(holoName);
                if (existing != null) existing.delete();
                continue;
            }
            // Chests whose world is not loaded are skipped without changing their hologram.
            if (chest.getLocation().getWorld() == null) continue;
            Hologram dh = DHAPI.getHologram(holoName);
            // The position is the block centre on X and Z, raised by the offset. A chest at
            // 10,64,-3 with the default 2.5 gives 10.5,66.5,-2.5. Existing holograms are moved
            // every run so they follow the chest.
            if (dh == null) {
                dh = DHAPI.createHologram(holoName,
                        chest.getLocation().clone().add(0.5, offset, 0.5));
            } else {
                DHAPI.moveHologram(dh, chest.getLocation().clone().add(0.5, offset, 0.5));
            }

            if (dh == null) continue;

            // Decide which line set to use based on category
            String typeId = chest.getType();

            // Falls back to the type id itself when "<typeId>.type" is absent, so a type literally
            // named "bulk" still matches.
            String chestCategory = plugin.getConfigManager().getLadak().getString(typeId + ".type", typeId);
            List<String> lines;
            // Each category has its own list key, and an empty list there falls back to
            // holograms.lines.
            if ("quarry".equals(chestCategory) || "farmer".equals(chestCategory)) {
                List<String> pLines = cfg.getStringList("holograms.lines_producer");
                lines = pLines.isEmpty() ? cfg.getStringList("holograms.lines") : pLines;
            } else if ("bulk".equals(chestCategory)) {
                List<String> bLines = cfg.getStringList("holograms.lines_bulk");
                lines = bLines.isEmpty() ? cfg.getStringList("holograms.lines") : bLines;
            } else if ("seller".equals(chestCategory) || "pixel".equals(chestCategory)) {
                List<String> sLines = cfg.getStringList("holograms.lines_seller");
                lines = sLines.isEmpty() ? cfg.getStringList("holograms.lines") : sLines;
            } else {
                lines = cfg.getStringList("holograms.lines");
            }

            // A custom name wins over the configured type name. An owner without a known name
            // shows the first 8 characters of the UUID.
            String  cName    = chest.getCustomName() != null ? chest.getCustomName() : ChestConfig.name(plugin, typeId);
            String typeName  = ChestConfig.name(plugin, typeId);
            OfflinePlayer op = Bukkit.getOfflinePlayer(chest.getOwnerUuid());
            String  ownerName = op.getName() != null ? op.getName() : chest.getOwnerUuid().toString().substring(0, 8);
            Object  lvObj    = chest.getData("upgrade_level");
            // The level shows "1" when the data is missing or not numeric.
            String  level    = lvObj instanceof Number n ? String.valueOf(n.intValue()) : "1";

            // Calculate seconds to next produce for producer types
            String nextSec;
            String produced;
            if ("quarry".equals(chestCategory) || "farmer".equals(chestCategory)) {
                String intervalKey = "quarry".equals(chestCategory) ? "mine_interval_ticks" : "harvest_interval_ticks";
                long intervalTicks = plugin.getConfigManager().getLadak().getLong(typeId + "." + intervalKey, 200L);
                Object lastTickObj = chest.getData("last_produce_tick");
                if (lastTickObj instanceof Number lt) {
                    // Integer division floors, and negatives clamp to 0. Example: interval 200,
                    // last produce at tick 1000, current tick 1150 → 50 ticks left → "2".
                    long ticksUntilNext = intervalTicks - (Bukkit.getCurrentTick() - lt.longValue());
                    nextSec = String.valueOf(Math.max(0L, ticksUntilNext / 20L));
                } else {
                    // Without a recorded produce tick, the full interval is shown.
                    nextSec = String.valueOf(intervalTicks / 20L);
                }
                produced = MoneyFormatter.formatShort(chest.getItemsSold());
            } else {
                nextSec = "0";
                produced = MoneyFormatter.formatShort(chest.getItemsSold());
            }

            // Bulk-specific placeholders
            String stored;
            String capacity;
            String bulkMaterial;
            // Producer chests show zero storage and the material "nincs".
            if ("quarry".equals(chestCategory) || "farmer".equals(chestCategory)) {
                stored = "0";
                capacity = "0";
                bulkMaterial = "nincs";
            } else if ("bulk".equals(chestCategory) && plugin.getModuleRegistry().get(chest.getType()) instanceof BulkChestModule bulk) {
                stored = MoneyFormatter.formatShort(bulk.getStoredAmount(chest));
                capacity = MoneyFormatter.formatShort(bulk.getCapacity(chest));
                Material mat = bulk.getStoredMaterial(chest);
                bulkMaterial = mat != null ? mat.name().toLowerCase().replace("_", " ") : "nincs";
            } else {
                // Non-bulk: sum all item quantities from cached inventory
                if (chest.getCachedInventory() != null) {
                    int s = 0;
                    for (ItemStack is : chest.getCachedInventory().getContents()) {
                        if (is != null && !is.getType().isAir()) s += is.getAmount();
                    }
                    stored = MoneyFormatter.formatShort(s);
                    // Capacity counts 64 per slot, so a 27-slot inventory gives 1728.
                    capacity = MoneyFormatter.formatShort(chest.getCachedInventory().getSize() * 64L);
                } else {
                    stored = "0"; capacity = "0";
                }
                bulkMaterial = "vegyes";
            }

            // Revenue & sold
            String revenue = MoneyFormatter.formatShort(chest.getTotalRevenue());
            String sold = MoneyFormatter.formatShort(chest.getItemsSold());

            // Placeholders are substituted before colorize, so & codes inside values such as a
            // custom name are coloured too. {count} and {stored} receive the same value.
            List<String> parsed = lines.stream()
                    .map(l -> ConfigManager.colorize(
                            l.replace("{name}", cName)
                                    .replace("{revenue}", revenue)
                                    .replace("{sold}", sold)
                                    .replace("{owner}", ownerName)
                                    .replace("{type}", typeName)
                                    .replace("{level}", level)
                                    .replace("{count}", stored)
                                    .replace("{stored}", stored)
                                    .replace("{capacity}", capacity)
                                    .replace("{material}", bulkMaterial)
                                    .replace("{produced}", produced)
                                    .replace("{next_sec}", nextSec)))
                    .toList();
            // All lines are replaced on every run, not patched.
            DHAPI.setHologramLines(dh, parsed);
        }
    }

    // ── Public API ────────────────────────────────────────────────────────

    public void removeHologram(PlacedChest chest) {
        if (!dhEnabled) return;
        Hologram dh = DHAPI.getHologram("pc_" + chest.getUuid());
        if (dh != null) dh.delete();
    }

    public void refreshHologram(PlacedChest chest) {
        // Deletion is enough, because the next updateAll run recreates the hologram if the chest
        // is visible.
        removeHologram(chest);
        // Will be recreated on next updateAll tick
    }

    public boolean isVisible(PlacedChest chest) {
        // A chest is visible unless its data holds Boolean false.
        Object val = chest.getData("hologram_visible");
        if (val instanceof Boolean b) return b;
        return true;
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private void removeAllHolograms() {
        // Covers only the chests the chest manager currently lists, and removeHologram does
        // nothing while dhEnabled is false.
        for (PlacedChest chest : plugin.getChestManager().getAllChests()) {
            removeHologram(chest);
        }
    }
}

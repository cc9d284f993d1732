/*
 * Gives chests of this type a storage level, kept in the chest's data under "upgrade_level", where
 * each level adds one 9-slot row on top of base_rows, up to 6 rows. tryUpgrade checks the level
 * cap, prices the next level, withdraws the money through the hook manager, stores the new level,
 * rebuilds the cached inventory with the old items and saves the chest. createStorageInventory
 * always builds only the base rows, so applyLevelToInventory has to be called afterwards to widen
 * a chest that is above level 1. Opening a chest shows the upgrade GUI, and selling ticks do
 * nothing.
 */
package hu.evvovo.pixelchests.module.upgradeable;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.module.ChestModule;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * Fejleszthető (Upgradeable) láda modul.
 *
 * Többször fejleszthető, minden szinten eggyel több sor tárhely (legfeljebb 6).
 *
 * Konfig szekció kulcsai:
 * ---------------------------------------------
 *   max_level: 5
 *   base_rows: 1                     # level 1-ben hány sor
 *   upgrade_cost_per_level: 1000.0   # a cél szinttel szorozva
 *   upgrade_costs:                   # opcionális, szintenkénti egyedi ár
 */
public class UpgradeableChestModule extends ChestModule {

    /**
     * Uses "upgradeable" as the type id, which also selects this module's config section and the
     * inventory title.
     */
    public UpgradeableChestModule(PixelChests plugin) {
        this(plugin, "upgradeable");
    }

    public UpgradeableChestModule(PixelChests plugin, String typeId) {
        super(plugin, typeId);
    }

    @Override public void onOpen(Player player, PlacedChest chest) {
        new UpgradeableChestGui(plugin, player, chest).open();
    }

    @Override public void onSellTick(PlacedChest chest) {}

    @Override
    public void register() {
        // The listener is given this module, so its event handling can reach the level and upgrade
        // methods below.
        plugin.getServer().getPluginManager().registerEvents(
            new UpgradeableChestListener(plugin, this), plugin);
        plugin.getLogger().info("UpgradeableChestModule registered: " + typeId);
    }

    @Override public void unregister() {}

    // ═══════════════════════════════════════════════════════════════════════
    // Szintkezelés
    // ═══════════════════════════════════════════════════════════════════════

    public int getCurrentLevel(PlacedChest chest) {
        Object val = chest.getData("upgrade_level");
        // A missing or non-numeric value counts as level 1, and stored values below 1 are raised
        // to 1, so a stored 0 or -3 reads as 1.
        if (val instanceof Number n) return Math.max(1, n.intValue());
        return 1;
    }

    public int getMaxLevel() {
        ConfigurationSection sec = getConfigSection();
        // Falls back to 5 when the section is absent or has no max_level key.
        return sec != null ? sec.getInt("max_level", 5) : 5;
    }

    /** Az adott szintre lépéshez szükséges Vault egyenleg. */
    public double getUpgradeCost(int toLevel) {
        ConfigurationSection sec = getConfigSection();
        if (sec == null) return 0;
        ConfigurationSection costs = sec.getConfigurationSection("upgrade_costs");
        // A per-level entry in upgrade_costs, keyed by the target level as a string, takes
        // precedence. With upgrade_costs "3": 2500 the price of level 3 is 2500. Without that
        // entry it is upgrade_cost_per_level × toLevel, so 1000 × 3 = 3000. With no config section
        // at all the upgrade is free.
        if (costs != null && costs.contains(String.valueOf(toLevel))) {
            return costs.getDouble(String.valueOf(toLevel), 0);
        }
        return sec.getDouble("upgrade_cost_per_level", 1000) * toLevel;
    }

    /**
     * Megkísérli a következő szintre fejleszteni.
     * Vault pénzt von le, beállítja az adatot és átméretezi az inventoryt.
     *
     * @return igaz ha sikeresen fejlesztve
     */
    public boolean tryUpgrade(Player player, PlacedChest chest) {
        int current = getCurrentLevel(chest);
        int max = getMaxLevel();

        // A chest already at or above the cap gets a message and keeps its level and inventory.
        if (current >= max) {
            player.sendMessage(plugin.getConfigManager().getMessage("upgrade_max_level"));
            return false;
        }

        int next = current + 1;
        double cost = getUpgradeCost(next);

        // A cost of zero or less skips the economy entirely, so free upgrades work without Vault.
        if (cost > 0) {
            if (!plugin.getHookManager().hasVault()) {
                player.sendMessage(plugin.getConfigManager().getMessage("upgrade_no_vault"));
                return false;
            }
            // If the withdrawal fails, nothing has been changed yet, so the chest stays at its
            // current level.
            if (!plugin.getHookManager().withdraw(player, cost)) {
                player.sendMessage(plugin.getConfigManager().getMessage("upgrade_no_money",
                    "{cost}", String.valueOf((int) cost),
                    "{currency}", plugin.getHookManager().getCurrencyName()));
                return false;
            }
        }

        // The new level is stored and the inventory resized before saveChest, so the saved record
        // holds both.
        chest.setData("upgrade_level", next);
        resizeInventory(chest, next);
        plugin.getChestManager().saveChest(chest);

        plugin.getActionBarManager().notifyText(player,
            plugin.getConfigManager().getMessage("upgrade_success",
                "{level}", String.valueOf(next),
                "{cost}", String.valueOf((int) cost),
                "{currency}", plugin.getHookManager().getCurrencyName()));
        return true;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Inventory méretezés
    // ═══════════════════════════════════════════════════════════════════════

    private void resizeInventory(PlacedChest chest, int level) {
        ConfigurationSection sec = getConfigSection();
        int baseRows = sec != null ? sec.getInt("base_rows", 1) : 1;
        // With base_rows 1 and level 4 this gives 1 + 3 = 4 rows (36 slots). With base_rows 2 and
        // level 6 it gives 7, which is capped to 6 rows (54 slots).
        int newRows = Math.min(6, baseRows + (level - 1));
        int newSize = newRows * 9;

        Inventory old = chest.getCachedInventory();
        // The inventory has no holder and uses the colorized configured name of this chest type as
        // its title.
        Inventory newInv = plugin.getServer().createInventory(null, newSize,
            ConfigManager.colorize(ChestConfig.name(plugin, typeId)));

        if (old != null) {
            // Slots are copied by index up to the smaller of the two sizes, so items keep their
            // positions in the new inventory.
            for (int i = 0; i < Math.min(old.getSize(), newSize); i++) {
                newInv.setItem(i, old.getItem(i));
            }
        }
        chest.setCachedInventory(newInv);
    }

    @Override
    public Inventory createStorageInventory() {
        ConfigurationSection sec = getConfigSection();
        int baseRows = sec != null ? sec.getInt("base_rows", 1) : 1;
        // The size ignores the chest's level. applyLevelToInventory is what widens it for levels
        // above 1.
        return plugin.getServer().createInventory(null, baseRows * 9,
            ConfigManager.colorize(ChestConfig.name(plugin, typeId)));
    }

    /** Átméretezi a tárhelyet a jelenlegi szintnek megfelelően (1-es szint felett). */
    public void applyLevelToInventory(PlacedChest chest) {
        int level = getCurrentLevel(chest);
        // A level-1 chest already has the base size from createStorageInventory, so it is left
        // alone.
        if (level > 1) resizeInventory(chest, level);
    }
}

/*
 * Keeps one material per chest as a plain count in chest data (keys bulk_amount, bulk_material and
 * bulk_level) instead of as item stacks, and uses a small storage inventory as an intake buffer.
 * register hooks the listener and starts a repeating task that, for every chest of this type,
 * moves plain items from the cached buffer into the stored count; unregister cancels that task.
 * Capacity is derived from the level, which tryUpgrade raises after an optional payment. The
 * deposit, withdraw and single-item transfer methods all read and write the same data keys and
 * save the chest whenever they change the count.
 */
package hu.evvovo.pixelchests.module.bulk;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.module.ChestModule;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class BulkChestModule extends ChestModule {

    /**
     * Handle of the repeating buffer sync task; null before register and after unregister, so
     * unregister can run more than once.
     */
    private BukkitTask syncTask;

    public BulkChestModule(PixelChests plugin) {
        this(plugin, "bulk");
    }

    public BulkChestModule(PixelChests plugin, String typeId) {
        super(plugin, typeId);
    }

    @Override
    public void onOpen(Player player, PlacedChest chest) {
        new BulkChestGui(plugin, player, chest, this).open();
    }

    @Override
    public void onSellTick(PlacedChest chest) {}

    @Override
    public Inventory createStorageInventory() {
        // Nine-slot buffer with no holder; items placed here stay as stacks until
        // syncVirtualFromBuffer folds them into the stored count.
        return plugin.getServer().createInventory(null, 9, "Bulk buffer");
    }

    @Override
    public void register() {
        plugin.getServer().getPluginManager().registerEvents(new BulkChestListener(plugin, this), plugin);
        // The interval comes from sync_interval_ticks (default 20) and is used both as the first
        // delay and as the period.
        long syncTicks = getConfigSection() != null
                ? getConfigSection().getLong("sync_interval_ticks", 20L)
                : 20L;
        // Chests of this type are looked up again on every run, so chests added after registration
        // are synced too.
        syncTask = Bukkit.getScheduler().runTaskTimer(
                plugin,
                () -> plugin.getChestManager().getChestsOfType(typeId).forEach(this::syncVirtualFromBuffer),
                syncTicks,
                syncTicks
        );
        plugin.getLogger().info("BulkChestModule registered: " + typeId);
    }

    @Override
    public void unregister() {
        if (syncTask != null) {
            syncTask.cancel();
            syncTask = null;
        }
    }

    // ── Public API ──────────────────────────────────────────────────────

    public int getCurrentLevel(PlacedChest chest) {
        // A missing or non-numeric bulk_level means level 1, and stored values below 1 are raised
        // to 1.
        Object raw = chest.getData("bulk_level");
        if (raw instanceof Number n) return Math.max(1, n.intValue());
        return 1;
    }

    public int getMaxLevel() {
        ConfigurationSection config = getConfigSection();
        return config != null ? config.getInt("max_level", 5) : 5;
    }

    /**
     * An explicit entry under upgrade_costs keyed by the level number wins; otherwise the cost is
     * upgrade_cost_per_level times the level, e.g. the default 10000 × 3 = 30000 for level 3. With
     * no config section every upgrade costs 0.
     */
    public double getUpgradeCost(int nextLevel) {
        ConfigurationSection config = getConfigSection();
        if (config == null) return 0;

        ConfigurationSection costs = config.getConfigurationSection("upgrade_costs");
        if (costs != null && costs.contains(String.valueOf(nextLevel))) {
            return costs.getDouble(String.valueOf(nextLevel), 0.0);
        }

        return config.getDouble("upgrade_cost_per_level", 10_000.0) * nextLevel;
    }

    public long getCapacity(PlacedChest chest) {
        return getCapacityByLevel(getCurrentLevel(chest));
    }

    /**
     * With no config section every level gets 1024. Otherwise a capacities entry for the level,
     * raised to at least 1, wins; else base + (level - 1) × per-level, so with both defaults at
     * 1024, level 3 gives 1024 + 2 × 1024 = 3072.
     */
    public long getCapacityByLevel(int level) {
        ConfigurationSection config = getConfigSection();
        if (config == null) return 1024;

        ConfigurationSection byLevel = config.getConfigurationSection("capacities");
        if (byLevel != null && byLevel.contains(String.valueOf(level))) {
            return Math.max(1, byLevel.getLong(String.valueOf(level)));
        }

        long base = config.getLong("base_capacity", 1024L);
        long perLevel = config.getLong("capacity_per_level", 1024L);
        // Levels of 0 or below add nothing beyond the base, and the result is never below 1.
        return Math.max(1, base + Math.max(0, level - 1) * perLevel);
    }

    public long getStoredAmount(PlacedChest chest) {
        Object raw = chest.getData("bulk_amount");
        if (raw instanceof Number n) return Math.max(0, n.longValue());
        return 0;
    }

    public void setStoredAmount(PlacedChest chest, long amount) {
        // Negative amounts are stored as 0, and an empty chest loses its material, so it can then
        // accept a different one.
        chest.setData("bulk_amount", Math.max(0, amount));
        if (amount <= 0) {
            chest.setData("bulk_material", null);
        }
    }

    public Material getStoredMaterial(PlacedChest chest) {
        Object raw = chest.getData("bulk_material");
        if (raw == null) return null;
        try {
            // The material is stored by enum name; a value that matches no Material constant reads
            // back as null.
            return Material.valueOf(raw.toString());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public void setStoredMaterial(PlacedChest chest, Material material) {
        chest.setData("bulk_material", material != null ? material.name() : null);
    }

    public long getRemainingCapacity(PlacedChest chest) {
        return Math.max(0, getCapacity(chest) - getStoredAmount(chest));
    }

    public boolean canAccept(PlacedChest chest, Material material) {
        Material storedMaterial = getStoredMaterial(chest);
        // A chest with no material accepts anything; otherwise only the exact same material.
        return storedMaterial == null || storedMaterial == material;
    }

    /**
     * Checks run in order: max level, cost, Vault presence, then withdrawal; the level is written
     * and saved only after payment succeeds. Messages show the cost truncated to an int.
     */
    public boolean tryUpgrade(Player player, PlacedChest chest) {
        int currentLevel = getCurrentLevel(chest);
        int maxLevel = getMaxLevel();
        if (currentLevel >= maxLevel) {
            player.sendMessage(plugin.getConfigManager().getMessage("upgrade_max_level"));
            return false;
        }

        int nextLevel = currentLevel + 1;
        double cost = getUpgradeCost(nextLevel);

        // Vault is only needed when the cost is positive, so free upgrades skip the economy
        // entirely.
        if (cost > 0 && !plugin.getHookManager().hasVault()) {
            player.sendMessage(plugin.getConfigManager().getMessage("upgrade_no_vault"));
            return false;
        }

        if (cost > 0 && !plugin.getHookManager().withdraw(player, cost)) {
            player.sendMessage(plugin.getConfigManager().getMessage(
                    "upgrade_no_money",
                    "{cost}", String.valueOf((int) cost),
                    "{currency}", plugin.getHookManager().getCurrencyName()
            ));
            return false;
        }

        chest.setData("bulk_level", nextLevel);
        plugin.getChestManager().saveChest(chest);
        plugin.getActionBarManager().notifyText(player, plugin.getConfigManager().getMessage(
                "upgrade_success",
                "{level}", String.valueOf(nextLevel),
                "{cost}", String.valueOf((int) cost),
                "{currency}", plugin.getHookManager().getCurrencyName()
        ));
        return true;
    }

    /**
     * Takes at most min(maxAmount, remaining capacity) from the player's plain stacks of the given
     * material, slot by slot. Example: capacity 1024, stored 1000, maxAmount 64, two stacks of 40
     * → 24 is taken from the first stack, leaving 16, and 24 is returned.
     */
    public long depositFromPlayer(Player player, PlacedChest chest, Material material, long maxAmount) {
        if (material == null || maxAmount <= 0) return 0;
        if (!canAccept(chest, material)) return 0;

        long remaining = Math.min(maxAmount, getRemainingCapacity(chest));
        if (remaining <= 0) return 0;

        long deposited = 0;
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack item = contents[i];
            // Csak sima tárgy: a tároló csak anyagot és darabszámot őriz, a név, varázslat, tartalom elveszne
            if (item == null || item.getType().isAir() || item.getType() != material || item.hasItemMeta()) continue;

            // The minimum is bounded by the stack's int amount, so the cast cannot lose digits.
            int take = (int) Math.min(item.getAmount(), remaining);
            item.setAmount(item.getAmount() - take);
            if (item.getAmount() <= 0) contents[i] = null;
            deposited += take;
            remaining -= take;
        }
        // The edited array is written back to the inventory in one call after the loop.
        player.getInventory().setContents(contents);

        if (deposited > 0) {
            // The material is only set on the first deposit; canAccept has already ensured it
            // matches any stored one.
            if (getStoredMaterial(chest) == null) {
                setStoredMaterial(chest, material);
            }
            setStoredAmount(chest, getStoredAmount(chest) + deposited);
            plugin.getChestManager().saveChest(chest);
        }
        return deposited;
    }

    /**
     * Hands items out in addItem calls of up to 64 and stops at the first call that leaves a
     * remainder. Example: stored 150, request 200 → 64, 64, 22; if the second call leaves 10
     * behind, 64 + 54 = 118 is given and 32 stays stored.
     */
    public long withdrawToPlayer(Player player, PlacedChest chest, long requestedAmount) {
        Material material = getStoredMaterial(chest);
        if (material == null || requestedAmount <= 0) return 0;

        long available = Math.min(requestedAmount, getStoredAmount(chest));
        if (available <= 0) return 0;

        long given = 0;
        while (available > 0) {
            int stackSize = (int) Math.min(64, available);
            ItemStack stack = new ItemStack(material, stackSize);
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
            int actuallyGiven = stackSize - leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
            given += actuallyGiven;
            available -= actuallyGiven;

            if (!leftover.isEmpty()) {
                break;
            }
        }

        if (given > 0) {
            // Reaching zero here also clears the stored material through setStoredAmount.
            setStoredAmount(chest, getStoredAmount(chest) - given);
            plugin.getChestManager().saveChest(chest);
        }
        return given;
    }

    /**
     * Moves one item from the first slot holding a plain item the chest can accept; returns false
     * when the chest is full or no slot qualifies.
     */
    public boolean transferOneInFrom(Inventory from, PlacedChest chest) {
        if (getRemainingCapacity(chest) <= 0) return false;

        ItemStack[] contents = from.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType().isAir() || item.hasItemMeta()) continue;
            if (!canAccept(chest, item.getType())) continue;

            if (getStoredMaterial(chest) == null) {
                setStoredMaterial(chest, item.getType());
            }

            if (item.getAmount() <= 1) {
                contents[i] = null;
            } else {
                item.setAmount(item.getAmount() - 1);
                contents[i] = item;
            }
            // The source inventory is updated before the count is raised and the chest saved.
            from.setContents(contents);
            setStoredAmount(chest, getStoredAmount(chest) + 1);
            plugin.getChestManager().saveChest(chest);
            return true;
        }

        return false;
    }

    /**
     * Adds a single item to the target; if it does not fit, nothing is deducted and false is
     * returned.
     */
    public boolean transferOneOutTo(PlacedChest chest, Inventory to) {
        Material material = getStoredMaterial(chest);
        if (material == null) return false;
        if (getStoredAmount(chest) <= 0) return false;

        ItemStack one = new ItemStack(material, 1);
        Map<Integer, ItemStack> leftover = to.addItem(one);
        if (!leftover.isEmpty()) return false;

        setStoredAmount(chest, getStoredAmount(chest) - 1);
        plugin.getChestManager().saveChest(chest);
        return true;
    }

    /**
     * Buffer -> virtuális sync.
     * Játékos nyitott GUI alatt nem szinkronizál.
     */
    public void syncVirtualFromBuffer(PlacedChest chest) {
        // For each plain, acceptable buffer slot, moves as much as the remaining capacity allows.
        // Example: 10 space left and a slot of 32 → stored +10, 22 stay in the slot, and later
        // slots are skipped with toMove 0.
        Inventory buffer = chest.getCachedInventory();
        if (buffer == null) return;
        if (plugin.getChestManager().isOpen(chest.getUuid())) return;

        boolean changed = false;
        for (int i = 0; i < buffer.getSize(); i++) {
            ItemStack item = buffer.getItem(i);
            if (item == null || item.getType().isAir() || item.hasItemMeta()) continue;
            if (!canAccept(chest, item.getType())) continue;

            if (getStoredMaterial(chest) == null) {
                // Locking in the material counts as a change, so it is saved even if no items
                // move.
                setStoredMaterial(chest, item.getType());
                changed = true;
            }

            // Remaining capacity is recomputed per slot because the stored amount grows inside
            // this loop.
            long toMove = Math.min(item.getAmount(), getRemainingCapacity(chest));
            if (toMove <= 0) continue;

            setStoredAmount(chest, getStoredAmount(chest) + toMove);

            if (toMove >= item.getAmount()) {
                buffer.setItem(i, null);
            } else {
                item.setAmount((int) (item.getAmount() - toMove));
                buffer.setItem(i, item);
            }

            changed = true;
        }

        if (changed) {
            plugin.getChestManager().saveChest(chest);
        }
    }
}

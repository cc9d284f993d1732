/*
 * Fills quarry chests with items on a repeating timer. register starts a task that calls
 * onMineTick for every chest of this type. Each tick picks one entry from the configured drops
 * list by weight and rolls an amount between its minimum and maximum. It then inserts the items
 * into the cached inventory and records the count, a timestamp and the current server tick before
 * saving the chest. unregister cancels the task; opening delegates to ConfiguredChestGui and the
 * sell tick does nothing.
 */
package hu.evvovo.pixelchests.module.quarry;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.module.ChestModule;
import hu.evvovo.pixelchests.module.ConfiguredChestGui;
import hu.evvovo.pixelchests.module.ConfiguredChestListener;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class QuarryChestModule extends ChestModule {

    private static final DateTimeFormatter TS_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * This one generator is shared for choosing the drop and rolling its amount.
     */
    private static final Random RANDOM = new Random();

    /**
     * Set by register and cleared by unregister; it is null at any other time.
     */
    private BukkitTask mineTask;

    public QuarryChestModule(PixelChests plugin) { this(plugin, "quarry"); }

    public QuarryChestModule(PixelChests plugin, String typeId) {
        super(plugin, typeId);
    }

    @Override
    public void onOpen(Player player, PlacedChest chest) {
        new ConfiguredChestGui(plugin, player, chest).open();
    }

    @Override
    public void onSellTick(PlacedChest chest) {
        // Quarry Chest does not auto-sell
    }

    /**
     * Chests with no cached inventory are skipped. So are chests the manager reports as open,
     * which keeps contents from changing under a viewer.
     */
    public void onMineTick(PlacedChest chest) {
        if (chest.getCachedInventory() == null) return;
        if (plugin.getChestManager().isOpen(chest.getUuid())) return;

        ConfigurationSection sec = getConfigSection();
        if (sec == null) return;

        List<Map<?, ?>> drops = getDrops(sec);
        if (drops.isEmpty()) return;

        Map<?, ?> chosen = chooseDrop(drops);
        if (chosen == null) return;

        Material mat;
        // A missing material key or a name that isn't a Material constant throws, and the catch
        // ends the tick without producing anything.
        try { mat = Material.valueOf(chosen.get("material").toString()); }
        catch (Exception e) { return; }

        int minAmt = toInt(chosen.get("min_amount"), 1);
        int maxAmt = toInt(chosen.get("max_amount"), 1);
        // Example: with min 2 and max 5, nextInt(4) gives 0 to 3, so the amount is 2 to 5. When
        // max is not above min, the amount is exactly min.
        int amount = minAmt + (maxAmt > minAmt ? RANDOM.nextInt(maxAmt - minAmt + 1) : 0);

        Map<Integer, ItemStack> leftover = chest.getCachedInventory()
                .addItem(new ItemStack(mat, amount));
        // What didn't fit is subtracted from the amount. Example: 5 produced with room for 3
        // leaves 3. A full inventory reaches 0 and returns before anything is recorded or saved.
        amount -= leftover.values().stream().mapToInt(ItemStack::getAmount).sum();
        if (amount <= 0) return;

        chest.addItemsSold(amount);
        chest.setLastSell(LocalDateTime.now().format(TS_FMT));
        // The server tick is saved alongside the formatted wall-clock time.
        chest.setData("last_produce_tick", Bukkit.getCurrentTick());
        plugin.getChestManager().saveChest(chest);

        spawnParticle(sec, chest, "HAPPY_VILLAGER");

        // getPlayer returns null for an offline owner, so the action-bar notice reaches only
        // online owners.
        Player owner = Bukkit.getPlayer(chest.getOwnerUuid());
        if (owner != null) {
            // The material name is turned into readable text, for example IRON_ORE becomes "iron
            // ore".
            String matName = mat.name().toLowerCase().replace("_", " ");
            plugin.getActionBarManager().notifyProduced(owner, amount, matName, chest.getItemsSold());
        }

        plugin.getRecapManager().trackMined(chest.getOwnerUuid(), mat, amount);
    }

    @Override
    public void register() {
        plugin.getServer().getPluginManager().registerEvents(
                new ConfiguredChestListener(plugin, this), plugin);

        ConfigurationSection sec = getConfigSection();
        // The interval defaults to 200 ticks and serves as both the first delay and the period.
        long mineInterval = sec != null ? sec.getLong("mine_interval_ticks", 200L) : 200L;

        mineTask = Bukkit.getScheduler().runTaskTimer(plugin, () ->
                plugin.getChestManager().getChestsOfType(typeId).forEach(this::onMineTick),
                mineInterval, mineInterval);

        plugin.getLogger().info("QuarryChestModule registered: " + typeId);
    }

    @Override
    public void unregister() {
        // The null check and reset make repeated calls harmless.
        if (mineTask != null) { mineTask.cancel(); mineTask = null; }
    }

    // ── Helpers ───────────────────────────────────────────────────

    private List<Map<?, ?>> getDrops(ConfigurationSection sec) {
        // Entries in the drops list that aren't maps are skipped. A missing list gives an empty
        // result, which makes onMineTick return early.
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> raw = sec.getList("drops");
        if (raw == null) return result;
        for (Object o : raw) {
            if (o instanceof Map<?, ?> m) result.add(m);
        }
        return result;
    }

    private Map<?, ?> chooseDrop(List<Map<?, ?>> drops) {
        // Each weight defaults to 1. Example: with weights 3 and 1 the total is 4, rolls 0 to 2
        // pick the first entry and roll 3 picks the second. Math.max keeps nextInt from getting 0.
        // If every weight is 0 or less, no roll is below the running total and null is returned.
        int totalWeight = drops.stream().mapToInt(d -> toInt(d.get("weight"), 1)).sum();
        int roll = RANDOM.nextInt(Math.max(1, totalWeight));
        int cumulative = 0;
        for (Map<?, ?> d : drops) {
            cumulative += toInt(d.get("weight"), 1);
            if (roll < cumulative) return d;
        }
        return null;
    }

    private static int toInt(Object val, int fallback) {
        // Numbers are cut to an int and numeric strings are parsed. Anything else, including null,
        // yields the fallback.
        if (val instanceof Number n) return n.intValue();
        if (val instanceof String s) {
            try { return Integer.parseInt(s); } catch (Exception e) { return fallback; }
        }
        return fallback;
    }

    private void spawnParticle(ConfigurationSection sec, PlacedChest chest, String fallback) {
        Particle p;
        try {
            // The fallback name is used only when pickup_particle is absent. A name that isn't a
            // Particle constant falls back to HAPPY_VILLAGER.
            p = Particle.valueOf(sec.getString("pickup_particle", fallback));
        } catch (IllegalArgumentException e) {
            p = Particle.HAPPY_VILLAGER;
        }
        // Five particles appear one block above the block's centre, spread 0.3 on each axis at
        // speed 0.
        chest.getLocation().getWorld().spawnParticle(p,
                chest.getLocation().clone().add(0.5, 1.0, 0.5), 5, 0.3, 0.3, 0.3, 0.0);
    }
}

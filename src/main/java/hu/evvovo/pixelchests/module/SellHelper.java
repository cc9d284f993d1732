/*
 * Runs one sell pass over a placed chest's cached storage. Each stack is priced through the hook
 * manager, or through a per-type fallback price, then multiplied by the type's multiplier and sold
 * up to the sell limit. Sold items are removed. Storage write-back, chest statistics, saving,
 * per-material recap tracking, payout and notification happen only when the pass earned money.
 * Chests without storage, or currently open in the GUI, are skipped.
 */
package hu.evvovo.pixelchests.module;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class SellHelper {

    private static final DateTimeFormatter TS_FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SellHelper() {}

    public static void doSellTick(PixelChests plugin, PlacedChest chest, String typeId) {
        if (chest.getCachedInventory() == null) return;
        // Tartalom védelem: nyitott ládánál nem módosítjuk a tartalmat
        if (plugin.getChestManager().isOpen(chest.getUuid())) return;

        ConfigurationSection sec = plugin.getConfigManager().getLadak()
                .getConfigurationSection(typeId);

        double multiplier = sec != null ? sec.getDouble("sell_price_multiplier", 1.0) : 1.0;
        // sell_limit caps the number of items sold per pass. A negative value, which is the
        // default -1, means no limit.
        int    sellLimit  = sec != null ? sec.getInt("sell_limit", -1) : -1;

        double earned             = 0.0;
        long   soldCount          = 0;
        // remaining is shared across all stacks, and the loop stops as soon as it reaches zero.
        int    remaining          = sellLimit < 0 ? Integer.MAX_VALUE : sellLimit;
        Set<Material> fallbackLogged = new HashSet<>();
        // Anyagonkénti összesítő a RecapManager számára
        Map<Material, Long>   soldByMaterial   = new HashMap<>();
        Map<Material, Double> earnedByMaterial = new HashMap<>();

        ItemStack[] contents = chest.getCachedInventory().getContents();

        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack stack = contents[i];
            if (stack == null || stack.getType().isAir()) continue;

            // The hook price is used when it is positive. The fallback is used only when the hook
            // price is not positive and the fallback is. For example, a hook price of -1 with a
            // fallback of 2.5 gives 2.5; if both are zero or less, the stack is skipped.
            double fallback   = getFallbackPrice(sec, stack.getType());
            double rawPrice   = plugin.getHookManager().getSellPrice(stack, -1.0);
            boolean usingFallback = rawPrice <= 0 && fallback > 0;
            double unitPrice  = usingFallback ? fallback : rawPrice;

            // fallbackLogged.add runs first, so each material is logged at most once per pass, and
            // only in debug mode.
            if (usingFallback && fallbackLogged.add(stack.getType())
                    && plugin.getConfigManager().isDebug()) {
                plugin.getLogger().info("[Debug] Fallback ár: " + stack.getType().name()
                        + " = " + fallback);
            }

            if (unitPrice <= 0) continue;

            int available = stack.getAmount();
            // Worked example: a stack of 64, 10 remaining, unit price 2 and multiplier 1.5 sells
            // 10 items for 30. That leaves a cloned stack of 54, and remaining drops to 0, which
            // ends the loop.
            int toSell    = Math.min(available, remaining);

            double itemRevenue = unitPrice * toSell * multiplier;
            earned    += itemRevenue;
            soldCount += toSell;
            remaining -= toSell;

            // Anyagonkénti összesítő bővítése
            soldByMaterial.merge(stack.getType(), (long) toSell, Long::sum);
            earnedByMaterial.merge(stack.getType(), itemRevenue, Double::sum);

            if (toSell == available) {
                // Only the copied contents array changes here; it is written back with setContents
                // after the loop.
                contents[i] = null;
            } else {
                ItemStack leftover = stack.clone();
                leftover.setAmount(available - toSell);
                contents[i] = leftover;
            }
        }

        // If nothing was earned, storage is not written back and every item stays in place.
        if (earned <= 0) return;

        chest.getCachedInventory().setContents(contents);
        chest.addRevenue(earned);
        chest.addItemsSold(soldCount);
        chest.setLastSell(LocalDateTime.now().format(TS_FMT));

        plugin.getChestManager().saveChest(chest);

        // Anyagonkénti eladások továbbítása a RecapManagernek
        for (var entry : soldByMaterial.entrySet()) {
            double mEarned = earnedByMaterial.getOrDefault(entry.getKey(), 0.0);
            plugin.getRecapManager().trackSold(
                    chest.getOwnerUuid(), entry.getKey(), entry.getValue(), mEarned);
        }

        // The deposit and notification happen only while the owner is online. Revenue, statistics
        // and recap tracking are recorded either way.
        Player owner = Bukkit.getPlayer(chest.getOwnerUuid());
        if (owner != null) {
            plugin.getHookManager().deposit(owner, earned);
            notifyOwner(plugin, owner, earned, soldCount);
        }
    }

    private static double getFallbackPrice(ConfigurationSection sec, Material mat) {
        if (sec == null) return 0.0;
        ConfigurationSection fp = sec.getConfigurationSection("fallback_prices");
        return fp != null ? fp.getDouble(mat.name(), 0.0) : 0.0;
    }

    private static void notifyOwner(PixelChests plugin, Player player, double earned, long soldCount) {
        String currency = plugin.getHookManager().getCurrencyName();
        plugin.getActionBarManager().notify(player, earned, soldCount, currency);
    }
}

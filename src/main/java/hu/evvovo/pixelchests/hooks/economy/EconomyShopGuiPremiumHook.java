/*
 * Looks up an item's sell price in EconomyShopGUI-Premium through its static API for HookManager's
 * price chain, and counts as available only while that plugin is enabled. Items the shop doesn't
 * list, or marks as unsellable, get -1. Otherwise the Vault-currency price is preferred, then the
 * first positive price among all currencies, else -1. Deposits do nothing here; money is paid
 * through HookManager's Vault hook.
 */
package hu.evvovo.pixelchests.hooks.economy;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import me.gypopo.economyshopgui.api.EconomyShopGUIHook;
import me.gypopo.economyshopgui.api.objects.SellPrice;
import me.gypopo.economyshopgui.objects.ShopItem;
import me.gypopo.economyshopgui.util.EcoType;
import me.gypopo.economyshopgui.util.EconomyType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * EconomyShopGUI Premium hook.
 * Reflection nélkül hívja az EconomyShopGUIHook API metódusait.
 *
 * A SellPrice objektumból Vault ELŐSZÖR, majd az első pozitív értéket szedjük ki.
 */
public class EconomyShopGuiPremiumHook implements EconomyHook {

    private static final String PLUGIN_NAME = "EconomyShopGUI-Premium";

    private static final OfflinePlayer DUMMY =
            Bukkit.getOfflinePlayer(UUID.fromString("00000000-0000-0000-0000-000000000000"));

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled(PLUGIN_NAME);
    }

    @Override
    public double getSellPrice(ItemStack item) {
        ShopItem si = EconomyShopGUIHook.getShopItem(item);
        if (si == null || !EconomyShopGUIHook.isSellAble(si)) return -1;

        Optional<SellPrice> optPrice = EconomyShopGUIHook.getSellPrice(DUMMY, item);
        if (!optPrice.isPresent()) return -1;

        SellPrice sp = optPrice.get();

        EcoType vault = new EcoType(EconomyType.VAULT);
        double v = sp.getPrice(vault);
        // A positive Vault price always wins. For example, Vault 0 and another currency at 40
        // falls through to the loop and gives 40.
        if (v > 0) return v;

        // When several non-Vault currencies are positive, the map's iteration order decides which
        // one is returned; null values are skipped.
        for (Map.Entry<EcoType, Double> e : sp.getPrices().entrySet()) {
            if (e.getValue() != null && e.getValue() > 0) return e.getValue();
        }
        return -1;
    }

    @Override
    public double deposit(Player player, double amount) {
        return 0;
    }

    @Override
    public String getCurrencyName() {
        return "";
    }
}

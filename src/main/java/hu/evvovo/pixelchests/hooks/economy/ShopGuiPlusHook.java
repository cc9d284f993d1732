/*
 * Reads ShopGUIPlus sell prices by resolving its API class and static method through reflection on
 * every call, so no compile-time reference to ShopGUIPlus is needed.
 */
package hu.evvovo.pixelchests.hooks.economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * ShopGUIPlus hook.
 * Reflection-nel hívja az eladási árat: ShopGuiPlusApi.getItemStackPriceSell(item).
 */
public class ShopGuiPlusHook implements EconomyHook {

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled("ShopGUIPlus");
    }

    @Override
    public double deposit(Player player, double amount) {
        return 0; // Vault hook végzi
    }

    @Override
    public double getSellPrice(ItemStack item) {
        try {
            // Any failure here (class or method missing, invocation error) is swallowed below and
            // becomes -1.
            Class<?> api = Class.forName("net.brcdev.shopgui.ShopGuiPlusApi");
            Object result = api.getMethod("getItemStackPriceSell", ItemStack.class)
                    .invoke(null, item);

            // A zero, negative or non-numeric result also yields -1, letting HookManager try the
            // next hook.
            if (result instanceof Number n && n.doubleValue() > 0) {
                return n.doubleValue();
            }
        } catch (Exception ignored) { }
        return -1;
    }

    @Override
    public String getCurrencyName() {
        return "";
    }
}

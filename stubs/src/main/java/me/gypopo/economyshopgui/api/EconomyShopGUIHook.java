// Stand-in for EconomyShopGUI's me.gypopo.economyshopgui.api.EconomyShopGUIHook (see README: stubs/).
package me.gypopo.economyshopgui.api;

import java.util.Map;
import java.util.Optional;

import me.gypopo.economyshopgui.api.objects.SellPrice;
import me.gypopo.economyshopgui.objects.ShopItem;
import me.gypopo.economyshopgui.util.EcoType;
import me.gypopo.economyshopgui.util.EconomyType;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

import standin.plugins.EconomyShopGuiPlugin;

public final class EconomyShopGUIHook {

    private EconomyShopGUIHook() {
    }

    /** The shop entry for the item's material, or null when it has no price. */
    public static ShopItem getShopItem(ItemStack item) {
        EconomyShopGuiPlugin plugin = EconomyShopGuiPlugin.instance();
        if (plugin == null || item == null) return null;
        Double price = plugin.price(item.getType());
        return price == null ? null : new ShopItem(price);
    }

    public static boolean isSellAble(ShopItem item) {
        return item != null && item.getSellPrice() >= 0;
    }

    /** The Vault sell price of ONE item of that kind, empty when it cannot be sold. */
    public static Optional<SellPrice> getSellPrice(OfflinePlayer player, ItemStack item) {
        ShopItem shopItem = getShopItem(item);
        if (!isSellAble(shopItem)) return Optional.empty();
        return Optional.of(new SellPrice(Map.of(new EcoType(EconomyType.VAULT), shopItem.getSellPrice())));
    }
}

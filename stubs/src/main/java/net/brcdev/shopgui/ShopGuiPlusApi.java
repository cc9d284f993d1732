// Stand-in for ShopGUIPlus' net.brcdev.shopgui.ShopGuiPlusApi (see README: stubs/).
package net.brcdev.shopgui;

import org.bukkit.inventory.ItemStack;

import standin.plugins.ShopGuiPlusPlugin;

public final class ShopGuiPlusApi {

    private ShopGuiPlusApi() {
    }

    /** The sell price of ONE item of that kind, -1 when it is not in the shop. */
    public static double getItemStackPriceSell(ItemStack item) {
        ShopGuiPlusPlugin plugin = ShopGuiPlusPlugin.instance();
        if (plugin == null || item == null) return -1;
        Double price = plugin.price(item.getType());
        return price == null ? -1 : price;
    }
}

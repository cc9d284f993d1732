// Stand-in for EconomyShopGUI's me.gypopo.economyshopgui.objects.ShopItem (see README: stubs/).
package me.gypopo.economyshopgui.objects;

/** A shop entry: the sell price of one item (negative: not sellable). */
public final class ShopItem {

    private final double sellPrice;

    public ShopItem(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public double getSellPrice() {
        return sellPrice;
    }
}

// Stand-in for EconomyShopGUI's me.gypopo.economyshopgui.api.objects.SellPrice (see README: stubs/).
package me.gypopo.economyshopgui.api.objects;

import java.util.LinkedHashMap;
import java.util.Map;

import me.gypopo.economyshopgui.util.EcoType;

public final class SellPrice {

    private final Map<EcoType, Double> prices;

    public SellPrice(Map<EcoType, Double> prices) {
        this.prices = new LinkedHashMap<>(prices);
    }

    /** The price in that currency, 0 when the item has none. */
    public double getPrice(EcoType type) {
        return prices.getOrDefault(type, 0.0);
    }

    public Map<EcoType, Double> getPrices() {
        return new LinkedHashMap<>(prices);
    }
}

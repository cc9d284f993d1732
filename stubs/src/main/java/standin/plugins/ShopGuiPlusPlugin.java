// Stand-in for the ShopGUIPlus plug-in: a catalogue of sell prices (see README: stubs/).
package standin.plugins;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

import standin.Out;
import standin.StandInPlugin;

public class ShopGuiPlusPlugin extends StandInPlugin {

    private final Map<Material, Double> prices = new EnumMap<>(Material.class);

    public ShopGuiPlusPlugin() {
        super("ShopGUIPlus");
    }

    /** The enabled ShopGUIPlus stand-in of the running server, or null. */
    public static ShopGuiPlusPlugin instance() {
        return StandIns.enabled("ShopGUIPlus", ShopGuiPlusPlugin.class);
    }

    /** The sell price of one item of that material, or null when not in the shop. */
    public Double price(Material material) {
        return prices.get(material);
    }

    /** {@code price ShopGUIPlus <MATERIAL> <price>}: sets a price. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("price") || args.length < 1 || !args[0].equalsIgnoreCase(getName())) return false;
        if (args.length != 3) {
            Out.println("Usage: price ShopGUIPlus <MATERIAL> <price>");
            return true;
        }
        Material material = Material.valueOf(args[1].toUpperCase(Locale.ROOT));
        double price = Double.parseDouble(args[2]);
        prices.put(material, price);
        Out.println("ShopGUIPlus price of " + material + ": " + StandIns.num(price));
        return true;
    }
}

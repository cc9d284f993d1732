// Stand-in for the EconomyShopGUI (and EconomyShopGUI-Premium) plug-in: a catalogue of sell prices (see README: stubs/).
package standin.plugins;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

import standin.Out;
import standin.StandInPlugin;

public class EconomyShopGuiPlugin extends StandInPlugin {

    private static final String[] NAMES = {"EconomyShopGUI", "EconomyShopGUI-Premium"};

    private final Map<Material, Double> prices = new EnumMap<>(Material.class);

    public EconomyShopGuiPlugin(String name) {
        super(name);
    }

    /** The enabled EconomyShopGUI stand-in (either name) of the running server, or null. */
    public static EconomyShopGuiPlugin instance() {
        for (String name : NAMES) {
            EconomyShopGuiPlugin plugin = StandIns.enabled(name, EconomyShopGuiPlugin.class);
            if (plugin != null) return plugin;
        }
        return null;
    }

    /** The sell price of one item of that material, or null when not in the shop. */
    public Double price(Material material) {
        return prices.get(material);
    }

    /** {@code price <EconomyShopGUI|ShopGUIPlus> <MATERIAL> <price>}: sets a price in every enabled EconomyShopGUI. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("price") || args.length < 1
                || !(args[0].equalsIgnoreCase(NAMES[0]) || args[0].equalsIgnoreCase(NAMES[1]))) {
            return false;
        }
        if (args.length != 3) {
            Out.println("Usage: price EconomyShopGUI <MATERIAL> <price>");
            return true;
        }
        Material material = Material.valueOf(args[1].toUpperCase(Locale.ROOT));
        double price = Double.parseDouble(args[2]);
        prices.put(material, price);
        for (String name : NAMES) {
            EconomyShopGuiPlugin other = StandIns.enabled(name, EconomyShopGuiPlugin.class);
            if (other != null) other.prices.put(material, price);
        }
        Out.println("EconomyShopGUI price of " + material + ": " + StandIns.num(price));
        return true;
    }
}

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
 * EconomyShopGUI hook (ingyenes verzió).
 *
 * A SellPrice objektumból Vault-árat szedünk ki.
 * Ha nem létezik Vault-ár, az első elérhető árat adjuk vissza.
 */
public class EconomyShopGuiHook implements EconomyHook {

    private static final String PLUGIN_NAME = "EconomyShopGUI";

    /** Helyettes játékos a szerver-szintű ár lekéréséhez */
    private static final OfflinePlayer DUMMY =
            Bukkit.getOfflinePlayer(UUID.fromString("00000000-0000-0000-0000-000000000000"));

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().isPluginEnabled(PLUGIN_NAME);
    }

    @Override
    public double getSellPrice(ItemStack item) {
        // An item unknown to the shop or not sellable yields -1, so HookManager moves on to the
        // next hook.
        ShopItem si = EconomyShopGUIHook.getShopItem(item);
        if (si == null || !EconomyShopGUIHook.isSellAble(si)) return -1;

        // The price is always asked for the same DUMMY player, so the result does not depend on
        // who is selling.
        Optional<SellPrice> optPrice = EconomyShopGUIHook.getSellPrice(DUMMY, item);
        if (!optPrice.isPresent()) return -1;

        SellPrice sp = optPrice.get();

        // Első körben Vault-árat kérdezünk
        EcoType vault = new EcoType(EconomyType.VAULT);
        double v = sp.getPrice(vault);
        if (v > 0) return v;

        // Visszaesés: az első olyan ár, ami > 0
        for (Map.Entry<EcoType, Double> e : sp.getPrices().entrySet()) {
            if (e.getValue() != null && e.getValue() > 0) return e.getValue();
        }

        return -1;
    }

    @Override
    public double deposit(Player player, double amount) {
        // HookManager pays out only through the Vault hook and never calls deposit on price hooks.
        return 0; // Vault hook végzi
    }

    @Override
    public String getCurrencyName() {
        return "";
    }
}

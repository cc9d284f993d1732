// Stand-in registry: creates the stand-ins for the plug-ins PixelChests hooks into (see README: stubs/).
package standin.plugins;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import standin.StandInOfflinePlayer;
import standin.StandInPlugin;

public final class StandIns {

    private StandIns() {
    }

    /** A new stand-in plug-in for the given name, or null for an unknown name. */
    public static StandInPlugin create(String name) {
        return switch (name) {
            case "Vault" -> new VaultPlugin();
            case "DecentHolograms" -> new DecentHologramsPlugin();
            case "PlaceholderAPI" -> new PlaceholderApiPlugin();
            case "EconomyShopGUI", "EconomyShopGUI-Premium" -> new EconomyShopGuiPlugin(name);
            case "ShopGUIPlus" -> new ShopGuiPlusPlugin();
            case "WildStacker" -> new WildStackerPlugin();
            case "HeadDatabase" -> new HeadDatabasePlugin();
            default -> null;
        };
    }

    /** The enabled plug-in of that name and type, or null. */
    static <T> T enabled(String name, Class<T> type) {
        Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
        if (plugin == null || !plugin.isEnabled() || !type.isInstance(plugin)) return null;
        return type.cast(plugin);
    }

    /** The online player of that name, else an offline player with the name's offline UUID. */
    static OfflinePlayer player(String name) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) return online;
        // Always the offline-mode UUID, even where an online-mode server would use the account's
        // real UUID.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new StandInOfflinePlayer(id, name);
    }

    /** A number without a needless ".0". */
    static String num(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}

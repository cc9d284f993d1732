package hu.evvovo.pixelchests.placeholder;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion a PixelChests pluginhoz.
 *
 * Elérhető tokenek:
 *   %pixelchest_max%         → a játékos láda limitje (pl: 14)
 *   %pixelchest_lerakott%    → a játékos jelenleg lerakott ládáinak száma (pl: 3)
 *   %pixelchest_bevetel%     → a játékos ládáiból összesen szerzett bevétel, rövidítve
 *   %pixelchest_bevetel_raw% → ugyanez 2 tizedesjegyig (pl: 489120.95)
 */
public class PixelChestExpansion extends PlaceholderExpansion {

    private final PixelChests plugin;

    public PixelChestExpansion(PixelChests plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "pixelchest";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    /** A PAPI újratöltésekor is regisztrálva marad. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Without a player every token, even an unknown one, resolves to "0".
        if (player == null) return "0";

        return switch (params) {

            // %pixelchest_max% → játékos láda limitje
            case "max" -> {
                // getPlayer() is null for offline players, so they are shown the config default
                // limits.default (3 if unset) instead.
                int limit = player.isOnline()
                        ? plugin.getConfigManager().getPlayerLimit(player.getPlayer())
                        : plugin.getConfigManager().getConfig().getInt("limits.default", 3);
                yield String.valueOf(limit);
            }

            // %pixelchest_lerakott% → jelenleg lerakott ládák száma
            case "lerakott" -> {
                int count = plugin.getChestManager().countChestsOf(player.getUniqueId());
                yield String.valueOf(count);
            }

            // %pixelchest_bevetel% → ládákból összesen szerzett bevétel (rövidített forma)
            case "bevetel" -> {
                List<PlacedChest> chests = plugin.getChestManager()
                        .getChestsOf(player.getUniqueId());
                // Summed over all of the player's placed chests. No chests gives 0.
                double totalRevenue = chests.stream()
                        .mapToDouble(PlacedChest::getTotalRevenue)
                        .sum();
                yield MoneyFormatter.formatShort(totalRevenue);
            }

            // %pixelchest_bevetel_raw% → pontos bevétel 2 tizedesjegyig (pl: 489120.95)
            case "bevetel_raw" -> {
                List<PlacedChest> chests = plugin.getChestManager()
                        .getChestsOf(player.getUniqueId());
                double totalRevenue = chests.stream()
                        .mapToDouble(PlacedChest::getTotalRevenue)
                        .sum();
                // Locale.ROOT keeps the dot as the decimal separator whatever the server locale
                // is, e.g. 489120.95 and not 489120,95.
                yield String.format(Locale.ROOT, "%.2f", totalRevenue);
            }

            // Returning null lets PlaceholderAPI treat the token as unknown.
            default -> null; // ismeretlen token
        };
    }
}

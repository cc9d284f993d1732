/*
 * Handles the /pc command and its tab completion by dispatching on the first argument to one
 * handler per subcommand. Each handler checks its own permission node through the config manager,
 * then validates its arguments, and replies with configurable messages looked up by key, with
 * placeholders passed as key/value pairs. Handlers that act on the sender's own chests or settings
 * need a Player and turn console senders away. The data itself lives elsewhere: chests in the
 * chest manager, types in the module registry and the ladak config, recap settings in the recap
 * manager, and the action bar switch in the main config.
 */
package hu.evvovo.pixelchests.command;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.module.ChestModule;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /pc parancs kezelője.
 *
 * Alparancsok:
 *   give&lt;jatekos&gt;&lt;tipus&gt;   - ládát ad egy játékosnak
 *   stat            - játékosok saját statisztikái
 *   info&lt;tipus&gt;    - adott ládatípus leírása
 *   list            - játékos saját lerakott ládái
 *   bevetel         - ActionBar bevétel értesítések be/ki
 *   recap           - recap be/ki, vagy azonnali küldés
 *   reload          - config újratöltése
 */
public class PCCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to every manager and config the handlers use; each lookup happens at call time
     * rather than being cached here.
     */
    private final PixelChests plugin;

    public PCCommand(PixelChests plugin) {
        this.plugin = plugin;
    }

    // =========================================================================
    //  Parancs végrehajtás
    // =========================================================================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /pc shows the help text instead of failing.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "GIVE" and "Ad" both reach cmdGive;
        // "ad" and "give" are two spellings of the same subcommand.
        switch (args[0].toLowerCase()) {

            // /pc give <jatekos> <tipus> vagy /pc ad <jatekos> <tipus>
            case "ad", "give" -> cmdGive(sender, args);

            // /pc stat
            case "stat" -> cmdStat(sender);

            // /pc info <tipus>
            case "info" -> cmdInfo(sender, args);

            // /pc list
            case "list" -> cmdList(sender);

            // /pc reload
            case "reload" -> cmdReload(sender);

            // /pc bevetel
            case "bevetel" -> cmdBevetel(sender);

            // /pc recap [on|off|now]
            case "recap" -> cmdRecap(sender, args);

            // Unknown subcommands fall back to the help text rather than an error message.
            default -> sendHelp(sender);
        }

        // Always true, so Bukkit never prints the usage line from plugin.yml; each handler reports
        // its own errors.
        return true;
    }

    // =========================================================================
    //  /pc give <jatekos> <tipus>
    // =========================================================================

    private void cmdGive(CommandSender sender, String[] args) {
        // Permission is checked before argument count, so a sender without the node gets
        // no_permission even when the arguments are also wrong.
        if (!sender.hasPermission(plugin.getConfigManager().getPermission("give"))) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // Needs both a player name and a type, e.g. /pc give Steve seller gives args.length 3.
        if (args.length < 3) {
            sender.sendMessage(plugin.getConfigManager().getMessage("usage_give"));
            return;
        }

        // Célpont keresése
        Player target = Bukkit.getPlayer(args[1]);
        // Bukkit.getPlayer only finds online players, so naming an offline player ends here with
        // player_not_found.
        if (target == null) {
            sender.sendMessage(plugin.getConfigManager().getMessage("player_not_found", "{player}", args[1]));
            return;
        }

        // Ládatípus validálása
        String typeId = args[2].toLowerCase();
        // The registry is looked up with the lowercased id, while the error message echoes the
        // argument exactly as typed.
        ChestModule module = plugin.getModuleRegistry().get(typeId);
        if (module == null) {
            sender.sendMessage(plugin.getConfigManager().getMessage("invalid_chest_type", "{type}", args[2]));
            return;
        }

        // Item létrehozás és adás; ami nem fér be, a játékos lábához esik
        target.getInventory().addItem(module.createChestItem()).values()
                .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
        // The display name comes from "<type>.name" in the ladak config and falls back to the raw
        // type id when that key is missing.
        String chestName = ConfigManager.colorize(plugin.getConfigManager().getLadak()
                .getString(typeId + ".name", typeId));

        sender.sendMessage(plugin.getConfigManager().getMessage("chest_given",
                "{player}", target.getName(),
                "{chest}", chestName));
    }

    // =========================================================================
    //  /pc stat
    // =========================================================================

    private void cmdStat(CommandSender sender) {
        // Stats are per player, so a console sender gets a fixed message and nothing else.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cEzt a parancsot csak játékos használhatja.");
            return;
        }

        if (!player.hasPermission(plugin.getConfigManager().getPermission("stat"))) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // Chests are looked up by the player's UUID; an empty list ends the command with no_chests
        // before the header is sent.
        List<PlacedChest> chests = plugin.getChestManager().getChestsOf(player.getUniqueId());
        if (chests.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_chests"));
            return;
        }

        // The header shows the current count against the limit returned by getPlayerLimit, e.g.
        // "{count}" 3 and "{max}" 5.
        int max = plugin.getConfigManager().getPlayerLimit(player);
        player.sendMessage(plugin.getConfigManager().getMessage("chest_list_header",
                "{count}", String.valueOf(chests.size()), "{max}", String.valueOf(max)));

        // Each line shows the chest type, its total revenue in short form with the hook manager's
        // currency name, and its sold item count; this line format is built here rather than taken
        // from the messages config.
        for (PlacedChest c : chests) {
            String currency = plugin.getHookManager().getCurrencyName();
            player.sendMessage(ConfigManager.colorize(
                    "&7- &6" + c.getType()
                    + " &7| Bevétel: &e" + MoneyFormatter.formatShort(c.getTotalRevenue())
                    + " " + currency
                    + " &7| Eladva: &e" + c.getItemsSold() + " db"
            ));
        }
    }

    // =========================================================================
    //  /pc info <tipus>
    // =========================================================================

    private void cmdInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission(plugin.getConfigManager().getPermission("info"))) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().getMessage("usage_info"));
            return;
        }

        String typeId = args[1].toLowerCase();
        // Validity is judged by whether the ladak config has a section for the id, not by the
        // module registry, so info works for any configured type even if no module is registered
        // for it.
        if (plugin.getConfigManager().getLadak().getConfigurationSection(typeId) == null) {
            sender.sendMessage(plugin.getConfigManager().getMessage("invalid_chest_type", "{type}", args[1]));
            return;
        }

        String name = ConfigManager.colorize(plugin.getConfigManager().getLadak()
                .getString(typeId + ".name", typeId));
        // A missing description becomes an empty string, which the isEmpty check below uses to
        // skip the description line.
        String desc = ConfigManager.colorize(plugin.getConfigManager().getLadak()
                .getString(typeId + ".description", ""));

        // The colorized name fills both the header and the name line.
        sender.sendMessage(plugin.getConfigManager().getMessage("chest_info_header", "{type}", name));
        sender.sendMessage(plugin.getConfigManager().getMessage("chest_info_name", "{name}", name));
        if (!desc.isEmpty()) {
            sender.sendMessage(plugin.getConfigManager().getMessage("chest_info_desc", "{description}", desc));
        }
    }

    // =========================================================================
    //  /pc list
    // =========================================================================

    private void cmdList(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cEzt a parancsot csak játékos használhatja.");
            return;
        }

        if (!player.hasPermission(plugin.getConfigManager().getPermission("list"))) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        List<PlacedChest> chests = plugin.getChestManager().getChestsOf(player.getUniqueId());
        if (chests.isEmpty()) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_chests"));
            return;
        }

        int max = plugin.getConfigManager().getPlayerLimit(player);
        player.sendMessage(plugin.getConfigManager().getMessage("chest_list_header",
                "{count}", String.valueOf(chests.size()), "{max}", String.valueOf(max)));

        for (PlacedChest c : chests) {
            player.sendMessage(plugin.getConfigManager().getMessage("chest_list_entry",
                    "{type}", c.getType(),
                    "{world}", c.getLocation().getWorld().getName(),
                    "{x}", String.valueOf(c.getLocation().getBlockX()),
                    "{y}", String.valueOf(c.getLocation().getBlockY()),
                    "{z}", String.valueOf(c.getLocation().getBlockZ())
            ));
        }
    }

    // =========================================================================
    //  /pc bevetel
    // =========================================================================

    private void cmdBevetel(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cEzt a parancsot csak játékos használhatja.");
            return;
        }

        if (!player.hasPermission(plugin.getConfigManager().getPermission("bevetel"))) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // This is a single server-wide config key, not a per-player setting; it defaults to false
        // when absent, so the first use switches it on.
        boolean current = plugin.getConfigManager().getConfig().getBoolean("actionbar.enabled", false);
        boolean newVal  = !current;

        // The new value is set, written to disk with saveConfig, then the action bar manager is
        // reloaded so it picks up the value without a full reload.
        plugin.getConfigManager().getConfig().set("actionbar.enabled", newVal);
        plugin.saveConfig();
        plugin.getActionBarManager().reload();

        if (newVal) {
            player.sendMessage(plugin.getConfigManager().getMessage("title_enabled"));
        } else {
            player.sendMessage(plugin.getConfigManager().getMessage("title_disabled"));
        }
    }

    // =========================================================================
    //  /pc reload
    // =========================================================================

    private void cmdReload(CommandSender sender) {
        if (!sender.hasPermission(plugin.getConfigManager().getPermission("reload"))) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }
        // Config reloading is delegated entirely to the plugin; this handler only sends the
        // confirmation afterwards.
        plugin.reloadRuntimeConfig();
        sender.sendMessage(plugin.getConfigManager().getMessage("reloaded"));
    }

    // =========================================================================
    //  /pc recap
    // =========================================================================

    private void cmdRecap(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cEzt a parancsot csak játékos használhatja.");
            return;
        }

        if (!player.hasPermission(plugin.getConfigManager().getPermission("recap"))) {
            player.sendMessage(plugin.getConfigManager().getMessage("no_permission"));
            return;
        }

        // With no second argument nothing is changed: the player sees the current recap state and
        // the usage line.
        if (args.length < 2) {
            boolean current = plugin.getRecapManager().isPlayerEnabled(player.getUniqueId());
            player.sendMessage(plugin.getConfigManager().getMessage(
                    "recap_status", "{state}", ConfigManager.colorize(current ? "&abekapcsolva" : "&ckikapcsolva")));
            player.sendMessage(plugin.getConfigManager().getMessage("usage_recap"));
            return;
        }

        // Each action accepts an English and a Hungarian spelling, e.g. "on" and "be".
        switch (args[1].toLowerCase()) {
            case "on", "be" -> {
                plugin.getRecapManager().setPlayerEnabled(player.getUniqueId(), true);
                player.sendMessage(plugin.getConfigManager().getMessage("recap_enabled"));
            }
            case "off", "ki" -> {
                plugin.getRecapManager().setPlayerEnabled(player.getUniqueId(), false);
                player.sendMessage(plugin.getConfigManager().getMessage("recap_disabled"));
            }
            case "now", "most" -> {
                // sendRecapNow reports whether a recap went out; only the false case sends a
                // message from here.
                boolean sent = plugin.getRecapManager().sendRecapNow(player);
                if (!sent) {
                    player.sendMessage(plugin.getConfigManager().getMessage("recap_empty"));
                }
            }
            // Any other second argument just repeats the usage line.
            default -> player.sendMessage(plugin.getConfigManager().getMessage("usage_recap"));
        }
    }

    // =========================================================================
    //  Segítség
    // =========================================================================

    private void sendHelp(CommandSender sender) {
        // The help lines are hard-coded and colorized here, not read from the messages config.
        sender.sendMessage(ConfigManager.colorize("&8--- &6PixelChests &8---"));
        sender.sendMessage(ConfigManager.colorize("&e/pc ad <játékos> <típus> &7- Ládát ad"));
        sender.sendMessage(ConfigManager.colorize("&e/pc stat &7- Saját statisztikák"));
        sender.sendMessage(ConfigManager.colorize("&e/pc info <típus> &7- Ládatípus info"));
        sender.sendMessage(ConfigManager.colorize("&e/pc list &7- Lerakott ládáim"));
        sender.sendMessage(ConfigManager.colorize("&e/pc bevetel &7- ActionBar bevétel értesítések kapcsolása"));
        sender.sendMessage(ConfigManager.colorize("&e/pc recap <on|off|now> &7- 10 perces recap kapcsolása"));
        sender.sendMessage(ConfigManager.colorize("&e/pc reload &7- Config újratölt"));
    }

    // =========================================================================
    //  Tab Complete
    // =========================================================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The full subcommand list is returned whatever prefix the player has typed, and
        // regardless of permissions.
        if (args.length == 1) {
            return Arrays.asList("ad", "stat", "info", "list", "bevetel", "recap", "reload");
        }

        // Only the "ad" spelling triggers second-argument suggestions; for "info" the second
        // argument is a type id, for "ad" it is a player name.
        if (args.length == 2 && (args[0].equalsIgnoreCase("ad") || args[0].equalsIgnoreCase("info"))) {
            if (args[0].equalsIgnoreCase("info")) {
                // Ládatípus autocomplete
                return plugin.getModuleRegistry().getAll().stream()
                        .map(ChestModule::getTypeId)
                        .toList();
            } else {
                // Online játékosok autocomplete
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .toList();
            }
        }

        // Only the English forms are suggested, though the handler also accepts "be", "ki" and
        // "most".
        if (args.length == 2 && args[0].equalsIgnoreCase("recap")) {
            return Arrays.asList("on", "off", "now");
        }

        // For "ad" the type is the third argument, so type ids are suggested here.
        if (args.length == 3 && args[0].equalsIgnoreCase("ad")) {
            // Ládatípus autocomplete
            return plugin.getModuleRegistry().getAll().stream()
                    .map(ChestModule::getTypeId)
                    .toList();
        }

        // An empty list, unlike null, stops Bukkit from falling back to suggesting online player
        // names.
        return Collections.emptyList();
    }
}

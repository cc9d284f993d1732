/*
 * Loads config.yml and three more YAML files from the plugin's data folder, copying the bundled
 * default when a file is absent. When a file fails to parse, it is renamed to a timestamped
 * backup, the default is restored, and the file is loaded again. load must run before any getter
 * or message method, because the configuration fields start out null. Message lookups read
 * uzenetek.yml, put the prefix in front, apply placeholder pairs and translate colour codes. The
 * limit, permission, hook and debug lookups read config.yml and fall back to built-in defaults.
 */
package hu.evvovo.pixelchests.config;

import hu.evvovo.pixelchests.PixelChests;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ConfigManager {

    private final PixelChests plugin;
    private FileConfiguration config;
    private FileConfiguration ladak;

    public ConfigManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    public void load() {
        plugin.saveDefaultConfig();
        try {
            plugin.reloadConfig();
            // Loading the file directly throws on invalid YAML, which sends control to the repair
            // branch.
            new YamlConfiguration().load(new File(plugin.getDataFolder(), "config.yml"));
        } catch (Exception ex) {
            plugin.getLogger().warning("Hibas config.yml, default visszaallitasa...");
            repairBrokenFile("config.yml");
            // Rereads config.yml so that plugin.getConfig() sees the restored default.
            plugin.reloadConfig();
        }
        this.config  = plugin.getConfig();
        // loadOrRepair always returns a non-null configuration object, even when the restored file
        // still fails to load.
        this.ladak   = loadOrRepair("ladak.yml");
        this.gui     = loadOrRepair("gui.yml");
        this.uzenetek = loadOrRepair("uzenetek.yml");
    }

    private FileConfiguration gui;
    private FileConfiguration uzenetek;

    private FileConfiguration loadOrRepair(String name) {
        File file = new File(plugin.getDataFolder(), name);
        // With replace set to false, the bundled copy is written only for a file that is absent.
        if (!file.exists()) plugin.saveResource(name, false);
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
        } catch (Exception ex) {
            plugin.getLogger().warning("Hibas " + name + ", default visszaallitasa...");
            repairBrokenFile(name);
            try {
                yaml.load(new File(plugin.getDataFolder(), name));
            } catch (Exception e2) {
                plugin.getLogger().severe(name + " visszaallitas utan sem toltheto: " + e2.getMessage());
            }
        }
        return yaml;
    }

    /**
     * Renames broken yml to .broken-<timestamp> and restores default from jar.
     */
    private void repairBrokenFile(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (file.exists()) {
            // The epoch-millisecond suffix keeps repeated repairs of the same file from
            // overwriting earlier backups.
            File backup = new File(plugin.getDataFolder(), name + ".broken-" + System.currentTimeMillis());
            boolean renamed = file.renameTo(backup);
            if (!renamed) {
                plugin.getLogger().warning("Nem sikerult atnevezni a hibas fajlt: " + name);
            }
        }
        try {
            plugin.saveResource(name, file.exists()); // ha az átnevezés nem sikerült, felülírjuk
        } catch (IllegalArgumentException ignored) {
            plugin.saveResource(name, true);
        }
    }

    public void reload() {
        load();
    }

    public FileConfiguration getConfig() { return config; }
    public FileConfiguration getLadak()  { return ladak;  }
    public FileConfiguration getGui()    { return gui;    }
    public FileConfiguration getUzenetek(){ return uzenetek; }

    /**
     * Gets a message from uzenetek.yml with prefix prepended and & codes colorized.
     */
    public String getMessage(String key) {
        // Prefix and body are colourised together, so a colour set at the end of the prefix
        // carries into the message. A missing key produces a visible text that contains the key.
        String prefix = uzenetek.getString("prefix", "&8[&6PixelChests&8] ");
        String msg = uzenetek.getString(key, "&cHiányzó üzenet: " + key);
        return colorize(prefix + msg);
    }

    /**
     * Gets a message from uzenetek.yml with placeholder replacements applied.
     * Replacements are key-value pairs: getMessage(key, "<player>", playerName, "<type>", typeName, ...)
     */
    public String getMessage(String key, String... replacements) {
        // An odd count is only logged, and the loop bound drops the unpaired last value:
        // ("a","1","b") replaces a with 1 and ignores b.
        if (replacements.length % 2 != 0) {
            plugin.getLogger().warning("getMessage(\"" + key + "\") called with odd replacements count: " + replacements.length);
        }
        // Replacements run after colorize, so & codes inside replacement values stay literal.
        String msg = getMessage(key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return msg;
    }

    /**
     * Determines how many chests a player can place,
     * based on permission-node limits from config.yml.
     */
    public int getPlayerLimit(Player player) {
        // Entries must be maps holding a String "permission" and a numeric "limit"; any other
        // shape is skipped. The result is the larger of the default and every granted limit, and a
        // lower granted limit never reduces it. Example: default 3, player holds nodes with limits
        // 5 and 10 → 10.
        List<?> permList = config.getList("limits.permissions");
        int highest = config.getInt("limits.default", 3);

        if (permList != null) {
            for (Object entry : permList) {
                if (entry instanceof Map<?, ?> map) {
                    Object rawPerm  = map.get("permission");
                    Object rawLimit = map.get("limit");
                    if (rawPerm instanceof String perm && rawLimit instanceof Number number) {
                        int limit = number.intValue();
                        if (player.hasPermission(perm) && limit > highest) {
                            highest = limit;
                        }
                    }
                }
            }
        }
        return highest;
    }

    public String getPermission(String key) {
        // A key without an override maps to "pixelchests." plus the key.
        return config.getString("permissions." + key,
                "pixelchests." + key);
    }

    public boolean isHookEnabled(String hook) {
        // An absent hook key counts as enabled.
        return config.getBoolean("hooks." + hook, true);
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");

    /**
     * Processes hex codes &#RRGGBB then translates & codes.
     */
    public static String colorize(String text) {
        // Null input yields an empty string rather than an exception.
        if (text == null) return "";
        Matcher m = HEX_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Hex codes are converted before the & translation, so the & in &#RRGGBB is not taken
            // as a legacy code. Example: "&#FF0000Hi &aok" gives red "Hi" and green "ok".
            m.appendReplacement(sb, ChatColor.of("#" + m.group(1)).toString());
        }
        m.appendTail(sb);
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', sb.toString());
    }
}

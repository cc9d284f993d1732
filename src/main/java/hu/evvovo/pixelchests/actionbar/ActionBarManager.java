/*
 * Sends action bar messages to players. Producer and free-text notices are formatted and sent
 * once, but sale notices are stored per player and re-sent by a repeating task until they expire.
 * That shared map is the only state: the sale notifier writes to it and the timer task reads it
 * and prunes it. Each send reads its format, tags and enabled flag from the current config, so a
 * config reload changes output at once.
 */
package hu.evvovo.pixelchests.actionbar;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class ActionBarManager {

    private final PixelChests plugin;

    /**
     * The latest sale shown to one player; expiresAt is a wall-clock time in milliseconds.
     */
    private static class BarEntry {
        double  lastAmount;
        long    lastSold;
        String  currency;
        long    expiresAt;
    }

    /**
     * One entry per player UUID; a new sale overwrites the previous one instead of queuing. It is
     * concurrent because the timer task removes entries while notify may add them.
     */
    private final Map<UUID, BarEntry> entries = new ConcurrentHashMap<>();
    private BukkitTask refreshTask;

    public ActionBarManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    /** Frissítő task indítása. */
    public void start() { scheduleTask(); }

    /** Frissítő task leállítása és a bejegyzések törlése. */
    public void stop() {
        if (refreshTask != null) { refreshTask.cancel(); refreshTask = null; }
        entries.clear();
    }

    /** Újrakonfiguráláskor alkalmazza az új értékeket. */
    public void reload() {
        // stop also clears the entries, so lingering bars vanish on reload. start then schedules
        // the task again with the new refresh interval.
        stop();
        start();
    }

    /** Termelő láda értesítő. */
    public void notifyProduced(Player player, int amount, String materialName, long total) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // Checked on every call, so turning the bar off in the config takes effect without a
        // restart.
        if (!cfg.getBoolean("actionbar.enabled", true)) return;
        String leftTag  = cfg.getString("actionbar.left_tag",  "&3»");
        String rightTag = cfg.getString("actionbar.right_tag", "&3«");
        String format   = cfg.getString("actionbar.format_producer",
                "{left} &3+{amount} &f{material} &3| &fTermelt: &3{total} &fdb {right}");
        // Color codes are translated only after the placeholders are substituted, so '&' codes
        // inside the material name or the tags are colored too.
        String text = format.replace("{left}", leftTag).replace("{right}", rightTag)
                .replace("{amount}", String.valueOf(amount))
                .replace("{material}", materialName)
                .replace("{total}", MoneyFormatter.formatShort(total));
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(ConfigManager.colorize(text)));
    }

    /** Szabad szöveges értesítő. */
    public void notifyText(Player player, String message) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        if (!cfg.getBoolean("actionbar.enabled", true)) return;
        String leftTag  = cfg.getString("actionbar.left_tag",  "&3»");
        String rightTag = cfg.getString("actionbar.right_tag", "&3«");
        String format   = cfg.getString("actionbar.format_info",
                "{left} &f{message} {right}");
        String text = format.replace("{left}", leftTag).replace("{right}", rightTag)
                .replace("{message}", message);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(ConfigManager.colorize(text)));
    }

    /** Nyereség értesítés – eladás után. */
    public void notify(Player player, double amount, long sold, String currency) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        if (!cfg.getBoolean("actionbar.enabled", true)) return;
        // Ticks are converted to milliseconds at 50 ms per tick; the default of 100 ticks gives
        // 5000 ms.
        long lingerMs = cfg.getLong("actionbar.linger_ticks", 100L) * 50L;
        BarEntry entry = entries.computeIfAbsent(player.getUniqueId(), k -> new BarEntry());
        entry.lastAmount = amount;
        entry.lastSold   = sold;
        entry.currency   = currency;
        entry.expiresAt  = System.currentTimeMillis() + lingerMs;
        // Shown right away rather than waiting for the next timer run.
        sendBar(player, entry);
    }

    /** Frissítő task ütemezése – alapból 20 tickenként. */
    private void scheduleTask() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        long ticks = cfg.getLong("actionbar.refresh_ticks", 20L);
        // Zero or negative settings are raised to 1 tick. With the default of 20 ticks and a 5000
        // ms linger, a bar is re-sent about once per second for roughly five seconds.
        if (ticks < 1) ticks = 1;
        refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, ticks, ticks);
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Drops expired entries and players who are no longer online; every other entry has its
        // bar re-sent, since action bar text fades on its own.
        entries.entrySet().removeIf(e -> {
            if (now > e.getValue().expiresAt) return true;
            Player p = Bukkit.getPlayer(e.getKey());
            if (p == null || !p.isOnline()) return true;
            sendBar(p, e.getValue());
            return false;
        });
    }

    private void sendBar(Player player, BarEntry entry) {
        String text = buildText(entry);
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(text));
    }

    private String buildText(BarEntry entry) {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        String leftTag  = cfg.getString("actionbar.left_tag",  "&8»");
        String rightTag = cfg.getString("actionbar.right_tag", "&8«");
        String format   = cfg.getString("actionbar.format",
                "{left} &6+{amount} {currency} &7| &aeladva: {sold} db {right}");
        String formattedAmount = MoneyFormatter.formatShort(entry.lastAmount);
        String text = format
                .replace("{left}",     leftTag)
                .replace("{right}",    rightTag)
                .replace("{amount}",   formattedAmount)
                .replace("{currency}", entry.currency != null ? entry.currency : "")
                .replace("{sold}",     String.valueOf(entry.lastSold));
        return ConfigManager.colorize(text);
    }
}

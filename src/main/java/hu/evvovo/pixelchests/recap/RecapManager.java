/*
 * Keeps per-player, in-memory logs of sold, mined and picked-up items and sends players a chat
 * line whose hover text summarizes their sales in the recent time window. The track methods append
 * time-stamped entries to each player's deque, and old entries are pruned from the front. reload
 * cancels and reschedules a repeating Bukkit task that sends recaps to online players who have
 * them enabled and hold the permission, while sendRecapNow sends one on demand. Per-player on/off
 * choices are stored in the config only when they differ from the configured default. Logged
 * transactions are never written to disk, and stop discards them.
 */
package hu.evvovo.pixelchests.recap;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RecapManager {

    private enum TxType {
        SOLD,
        MINED,
        PICKED_UP
    }

    /**
     * A mutable accumulator for one material name. Only sales add to revenue.
     */
    private static final class MaterialStat {
        private long amount;
        private double revenue;
    }

    private static final class TransactionEntry {
        private final long timestamp;
        private final TxType type;
        private final String material;
        private final long amount;
        private final double revenue;

        private TransactionEntry(long timestamp, TxType type, String material, long amount, double revenue) {
            this.timestamp = timestamp;
            this.type = type;
            this.material = material;
            this.amount = amount;
            this.revenue = revenue;
        }
    }

    /**
     * Totals for one player over the window, rebuilt on each recap. hasData looks at all three
     * maps, while sendRecap checks only sold.
     */
    private static final class Summary {
        private final Map<String, MaterialStat> sold = new HashMap<>();
        private final Map<String, MaterialStat> mined = new HashMap<>();
        private final Map<String, MaterialStat> pickedUp = new HashMap<>();
        private long totalSoldAmount;
        private double totalSoldRevenue;
        private long totalMinedAmount;
        private long totalPickedAmount;

        private boolean hasData() {
            return !sold.isEmpty() || !mined.isEmpty() || !pickedUp.isEmpty();
        }
    }

    private final PixelChests plugin;
    /**
     * Each deque is oldest-first because addEntry always appends with the current time, and
     * pruneDeque relies on that order.
     */
    private final Map<UUID, Deque<TransactionEntry>> entriesByPlayer = new HashMap<>();
    /**
     * Holds only the players whose setting differs from recap.default_player_enabled.
     */
    private final Map<UUID, Boolean> playerOverrides = new HashMap<>();

    /**
     * Null while recap is globally disabled or after stop.
     */
    private BukkitTask task;

    public RecapManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    public void start() {
        reload();
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Player overrides are kept here; only the transaction logs are dropped.
        entriesByPlayer.clear();
    }

    public void reload() {
        // Cancelling first keeps repeated reloads from stacking timers.
        if (task != null) {
            task.cancel();
            task = null;
        }

        // Overrides are loaded even when recap is off, so isPlayerEnabled stays accurate.
        loadOverrides();

        if (!isGloballyEnabled()) return;

        // Values below 1 become 1. A 10-minute interval gives 10 × 60 × 20 = 12000 ticks, and the
        // first recap arrives after one full interval, not at once.
        long intervalMinutes = Math.max(1, plugin.getConfigManager().getConfig().getLong("recap.interval_minutes", 10));
        long intervalTicks = intervalMinutes * 60L * 20L;

        task = plugin.getServer().getScheduler().runTaskTimer(
                plugin,
                this::sendAutomaticRecaps,
                intervalTicks,
                intervalTicks
        );
    }

    public void trackSold(UUID playerUuid, Material material, long amount, double revenue) {
        // Non-positive amounts are dropped and negative revenue is stored as 0.
        if (!isGloballyEnabled() || !isTrackTypeEnabled("sold") || amount <= 0) return;
        addEntry(playerUuid, TxType.SOLD, material, amount, Math.max(0, revenue));
    }

    public void trackMined(UUID playerUuid, Material material, long amount) {
        if (!isGloballyEnabled() || !isTrackTypeEnabled("mined") || amount <= 0) return;
        addEntry(playerUuid, TxType.MINED, material, amount, 0.0);
    }

    public void trackPickedUp(UUID playerUuid, Material material, long amount) {
        if (!isGloballyEnabled() || !isTrackTypeEnabled("picked_up") || amount <= 0) return;
        addEntry(playerUuid, TxType.PICKED_UP, material, amount, 0.0);
    }

    public boolean sendRecapNow(Player player) {
        return sendRecap(player, true);
    }

    public boolean isPlayerEnabled(UUID uuid) {
        boolean defaultEnabled = plugin.getConfigManager().getConfig().getBoolean("recap.default_player_enabled", true);
        return playerOverrides.getOrDefault(uuid, defaultEnabled);
    }

    public void setPlayerEnabled(UUID uuid, boolean enabled) {
        boolean defaultEnabled = plugin.getConfigManager().getConfig().getBoolean("recap.default_player_enabled", true);
        // Storing only deviations means that a later change of the default also flips every player
        // who has no override.
        if (enabled == defaultEnabled) {
            playerOverrides.remove(uuid);
        } else {
            playerOverrides.put(uuid, enabled);
        }
        saveOverrides();
    }

    private void addEntry(UUID playerUuid, TxType type, Material material, long amount, double revenue) {
        Deque<TransactionEntry> deque = entriesByPlayer.computeIfAbsent(playerUuid, k -> new ArrayDeque<>());
        // A null material is logged under the name "UNKNOWN".
        String materialName = material != null ? material.name() : "UNKNOWN";
        long now = System.currentTimeMillis();
        deque.addLast(new TransactionEntry(now, type, materialName, amount, revenue));
        // Only this player's deque is pruned here, and it uses the longer retention cutoff. With a
        // 10-minute window and 3 retention windows, entries older than 30 minutes are dropped.
        pruneDeque(deque, now - retentionMillis());
    }

    private void sendAutomaticRecaps() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!isPlayerEnabled(player.getUniqueId())) continue;
            if (!player.hasPermission(plugin.getConfigManager().getPermission("recap"))) continue;
            sendRecap(player, false);
        }
    }

    private boolean sendRecap(Player player, boolean explicitNow) {
        if (!isGloballyEnabled()) {
            player.sendMessage(plugin.getConfigManager().getMessage("recap_globally_disabled"));
            return false;
        }

        UUID uuid = player.getUniqueId();
        // Explicit requests ignore the player's own setting, while automatic ones already filtered
        // it before calling.
        if (!isPlayerEnabled(uuid) && !explicitNow) return false;

        Summary summary = buildSummary(uuid);
        // Only sales are shown in the recap
        boolean hasData = !summary.sold.isEmpty();
        boolean sendWhenEmpty = plugin.getConfigManager().getConfig().getBoolean("recap.send_when_empty", false);

        // An explicit request is always answered, even when the window is empty.
        if (!hasData && !sendWhenEmpty && !explicitNow) return false;

        int windowMinutes = Math.max(1, plugin.getConfigManager().getConfig().getInt("recap.window_minutes", 10));
        int maxLines = Math.max(1, plugin.getConfigManager().getConfig().getInt("recap.max_material_lines_per_type", 5));
        String currency = plugin.getHookManager().getCurrencyName();

        if (!hasData) {
            // With no sales, the hover shows only the empty-period message.
            sendHoverRecapLine(player, windowMinutes, List.of(
                    rawMessage("recap_empty", "&7Nem tortent tranzakcio az idoszakban.")
            ));
            return true;
        }

        List<String> hoverLines = buildHoverLines(summary, maxLines, currency);
        sendHoverRecapLine(player, windowMinutes, hoverLines);
        return true;
    }

    private List<String> buildHoverLines(Summary summary, int maxLines, String currency) {
        List<String> lines = new ArrayList<>();
        lines.add(rawMessage("recap_hover_title", "&6Reszletes tranzakciok:"));
        lines.add("");

        if (!summary.sold.isEmpty()) {
            lines.add(rawMessage("recap_section_sold", "&eEladasok:"));
            lines.addAll(materialLines(summary.sold, maxLines, (mat, stat) -> formatRawMessage(
                    "recap_line_sold",
                    "&7- &f{material}: &e{amount} db &7(+&a{revenue} {currency}&7)",
                    "{material}", prettyMaterial(mat),
                    "{amount}", String.valueOf(stat.amount),
                    "{revenue}", MoneyFormatter.formatShort(stat.revenue),
                    "{currency}", currency
            )));
            // The totals line counts every sold material, including those cut off by maxLines.
            lines.add(formatRawMessage(
                    "recap_total_sold",
                    "&eOsszesen eladva: &f{amount} db &7| &a{revenue} {currency}",
                    "{amount}", String.valueOf(summary.totalSoldAmount),
                    "{revenue}", MoneyFormatter.formatShort(summary.totalSoldRevenue),
                    "{currency}", currency
            ));
        }

        return lines;
    }

    private List<String> materialLines(Map<String, MaterialStat> map, int maxLines, LineRenderer renderer) {
        // Materials are ranked by amount, largest first, and only the top maxLines are kept. With
        // 7 materials and maxLines 5, this gives 5 lines plus "... and 2 more".
        List<Map.Entry<String, MaterialStat>> sorted = map.entrySet().stream()
                .sorted(Comparator.comparingLong((Map.Entry<String, MaterialStat> e) -> e.getValue().amount).reversed())
                .limit(maxLines)
                .toList();

        List<String> result = new ArrayList<>();
        for (Map.Entry<String, MaterialStat> entry : sorted) {
            result.add(renderer.render(entry.getKey(), entry.getValue()));
        }

        int left = map.size() - sorted.size();
        if (left > 0) {
            result.add(formatRawMessage("recap_more_materials", "&7... es meg &f{count}&7 masik anyag.", "{count}", String.valueOf(left)));
        }

        return result;
    }

    private void sendHoverRecapLine(Player player, int windowMinutes, List<String> hoverLines) {
        String prefix = rawMessage("prefix", "&8[&6PixelChests&8] ");
        String prompt = formatRawMessage(
                "recap_hover_prompt",
                "&fAz elmult {minutes} perc tranzakcioi: {recept}",
                "{minutes}", String.valueOf(windowMinutes)
        );
        String label = rawMessage("recap_hover_label", "&e[Recept]");

        // The limit of -1 keeps an empty trailing part. If the prompt has no {recept} placeholder,
        // split returns the whole prompt, so the label ends up after it.
        String[] split = prompt.split("\\{recept\\}", -1);
        String leftText = split.length > 0 ? split[0] : prompt;
        String rightText = split.length > 1 ? split[1] : "";

        TextComponent root = new TextComponent();
        root.addExtra(new TextComponent(ConfigManager.colorize(prefix + leftText)));

        TextComponent hoverTarget = new TextComponent(ConfigManager.colorize(label));
        // The hover lines are colorized one by one and joined with newlines. The empty-message
        // fallback applies only to an empty list.
        String hoverText = hoverLines.stream()
                .map(ConfigManager::colorize)
                .reduce((a, b) -> a + "\n" + b)
                .orElse(ConfigManager.colorize(rawMessage("recap_empty", "&7Nem tortent tranzakcio.")));

        hoverTarget.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hoverText).create()));
        root.addExtra(hoverTarget);

        if (!rightText.isEmpty()) {
            root.addExtra(new TextComponent(ConfigManager.colorize(rightText)));
        }

        player.spigot().sendMessage(root);
    }

    private Summary buildSummary(UUID playerUuid) {
        Summary summary = new Summary();
        Deque<TransactionEntry> deque = entriesByPlayer.get(playerUuid);
        // A player with no log gets an empty summary without touching the map.
        if (deque == null || deque.isEmpty()) return summary;

        long cutoff = System.currentTimeMillis() - windowMillis();
        // This prune uses the shorter window cutoff, so building a summary also discards entries
        // older than the window, not just those older than the retention.
        pruneDeque(deque, cutoff);

        for (TransactionEntry entry : deque) {
            if (entry.timestamp < cutoff) continue;

            switch (entry.type) {
                case SOLD -> {
                    MaterialStat sold = summary.sold.computeIfAbsent(entry.material, k -> new MaterialStat());
                    sold.amount += entry.amount;
                    sold.revenue += entry.revenue;
                    summary.totalSoldAmount += entry.amount;
                    summary.totalSoldRevenue += entry.revenue;
                }
                case MINED -> {
                    MaterialStat mined = summary.mined.computeIfAbsent(entry.material, k -> new MaterialStat());
                    mined.amount += entry.amount;
                    summary.totalMinedAmount += entry.amount;
                }
                case PICKED_UP -> {
                    MaterialStat picked = summary.pickedUp.computeIfAbsent(entry.material, k -> new MaterialStat());
                    picked.amount += entry.amount;
                    summary.totalPickedAmount += entry.amount;
                }
            }
        }

        return summary;
    }

    private void pruneDeque(Deque<TransactionEntry> deque, long cutoff) {
        while (!deque.isEmpty()) {
            TransactionEntry first = deque.peekFirst();
            // Stops at the first entry inside the cutoff, because everything behind it is newer.
            if (first == null || first.timestamp >= cutoff) break;
            deque.pollFirst();
        }
    }

    private boolean isGloballyEnabled() {
        return plugin.getConfigManager().getConfig().getBoolean("recap.enabled", true);
    }

    private boolean isTrackTypeEnabled(String path) {
        return plugin.getConfigManager().getConfig().getBoolean("recap.track." + path, true);
    }

    private long windowMillis() {
        int minutes = Math.max(1, plugin.getConfigManager().getConfig().getInt("recap.window_minutes", 10));
        // Multiplying by a long literal keeps the product from overflowing int. For example, 10
        // minutes gives 600000 ms.
        return minutes * 60_000L;
    }

    private long retentionMillis() {
        // The multiplier is at least 2, so entries outlive at least two windows. With a 10-minute
        // window and 3, retention is 30 minutes.
        int multiplier = Math.max(2, plugin.getConfigManager().getConfig().getInt("recap.retention_windows", 3));
        return windowMillis() * multiplier;
    }

    private String prettyMaterial(String material) {
        // For example, "DIAMOND_ORE" becomes "diamond ore".
        return material.toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    private String rawMessage(String key, String fallback) {
        // The text is read from the messages config, and the built-in Hungarian fallback is used
        // when the key is missing.
        return plugin.getConfigManager().getUzenetek().getString(key, fallback);
    }

    private String formatRawMessage(String key, String fallback, String... replacements) {
        String msg = rawMessage(key, fallback);
        // Replacements are read as placeholder/value pairs and applied in order. A trailing
        // unpaired element is ignored.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], replacements[i + 1]);
        }
        return msg;
    }

    private void loadOverrides() {
        playerOverrides.clear();
        ConfigurationSection sec = plugin.getConfigManager().getConfig().getConfigurationSection("recap.player_overrides");
        if (sec == null) return;
        // Only direct child keys are read. Keys that are not valid UUIDs are logged and skipped,
        // and the others keep their booleans.
        for (String key : sec.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                playerOverrides.put(uuid, sec.getBoolean(key));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Hibas recap.player_overrides UUID: " + key);
            }
        }
    }

    private void saveOverrides() {
        FileConfiguration cfg = plugin.getConfigManager().getConfig();
        // The section is cleared first so that players whose override was removed disappear from
        // the file, and then the current overrides are written back before the plugin saves its
        // config.
        cfg.set("recap.player_overrides", null);
        for (Map.Entry<UUID, Boolean> entry : playerOverrides.entrySet()) {
            cfg.set("recap.player_overrides." + entry.getKey(), entry.getValue());
        }
        plugin.saveConfig();
    }

    @FunctionalInterface
    private interface LineRenderer {
        String render(String key, MaterialStat stat);
    }
}

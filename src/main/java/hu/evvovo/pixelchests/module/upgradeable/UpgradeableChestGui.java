/*
 * Builds and runs a per-player chest screen whose top row of nine slots holds control buttons and
 * whose remaining rows mirror the chest's cached storage inventory. open() sizes the screen from
 * the chest's upgrade level, fills the button row, copies storage into slots from 9 upward,
 * registers this object as a listener and marks the chest open. Clicks in the top row are
 * cancelled and routed to the upgrade, hologram, stat refresh or close actions. On close, the
 * mirrored slots are written back to storage, the chest is marked closed and the listener
 * unregisters itself until open() runs again. Button materials, names, lore and slots come from
 * the "upgradeable_gui.buttons" config section, with built-in defaults when it is absent.
 */
package hu.evvovo.pixelchests.module.upgradeable;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UpgradeableChestGui implements Listener {

    private final PixelChests plugin;
    private final Player player;
    private final PlacedChest chest;
    private final UpgradeableChestModule module;

    /**
     * Replaced by each open(); every event handler compares the event's inventory against it, so
     * other inventories the same player opens are ignored.
     */
    private Inventory combinedInv;

    // Gomb slotok (config-ból vagy default)
    private int statSlot;
    /**
     * Set only by fillButtonRow; onClick acts only on raw slots 0–8, so a button configured
     * outside that range is drawn but never triggers its action.
     */
    private int upgradeSlot;
    private int holoSlot;
    private int closeSlot;

    public UpgradeableChestGui(PixelChests plugin, Player player, PlacedChest chest) {
        this.plugin = plugin;
        this.player = player;
        this.chest = chest;
        // The registry lookup is keyed by chest type and cast to the upgradeable module; when it
        // returns null, the rest of the class treats the chest as level 1 and shows a blank pane
        // in the upgrade slot.
        this.module = (UpgradeableChestModule) plugin.getModuleRegistry().get(chest.getType());
    }

    // ─── Megnyitás ────────────────────────────────────────────────────────────

    public void open() {
        String typeId = chest.getType();
        int currentLevel = module != null ? module.getCurrentLevel(chest) : 1;
        int baseRows = plugin.getConfigManager().getLadak().getInt(typeId + ".base_rows", 1);
        // Storage grows by one row per level above 1 and is capped at 5 rows: base_rows 1 at level
        // 3 gives 3 rows (36 slots in total), while base_rows 3 at level 4 would give 6 and is cut
        // to 5 (54 slots).
        int storageRows = Math.min(5, baseRows + (currentLevel - 1));
        int totalSize = 9 + storageRows * 9; // gombsor + tartalom, legfeljebb 54

        String chestName = chest.getCustomName() != null
                ? chest.getCustomName()
                : ChestConfig.name(plugin, typeId);

        // A gui-wide "inventory_title" wins; otherwise the per-type "gui_title" is used, and
        // "&8{chest_name}" is the last fallback.
        String titleTemplate = plugin.getConfigManager().getGui().getString(
                "inventory_title",
                plugin.getConfigManager().getLadak().getString(typeId + ".gui_title", "&8{chest_name}")
        );
        String title = ConfigManager.colorize(
                titleTemplate.replace("{chest_name}", chestName).replace("{level}", String.valueOf(currentLevel))
        );

        // Created with no holder, so the screen is identified only by the combinedInv reference in
        // the handlers.
        combinedInv = plugin.getServer().createInventory(null, totalSize, title);

        // The buttons go in first, and contents are then copied only from slot 9 upward, so
        // storage never overwrites the button row.
        fillButtonRow();
        loadChestContents();

        // Each open() registers this instance afresh; onClose pairs it with
        // HandlerList.unregisterAll so a closed screen stops receiving events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getChestManager().markOpen(chest.getUuid());
        player.openInventory(combinedInv);
    }

    // ─── Gombsor kitöltése ────────────────────────────────────────────────────

    private void fillButtonRow() {
        ConfigurationSection guiSec = plugin.getConfigManager().getGui()
                .getConfigurationSection("upgradeable_gui");

        // Filler
        Material fillerMat = material(guiSec, "filler.material", "YELLOW_STAINED_GLASS_PANE");
        ItemStack filler = makeItem(fillerMat, " ", List.of());
        // Fills all nine slots first, so any slot not claimed by a button shows the filler; the
        // button items then overwrite their own slots.
        for (int i = 0; i < 9; i++) combinedInv.setItem(i, filler);

        ConfigurationSection buttons = guiSec != null ? guiSec.getConfigurationSection("buttons") : null;

        // Gombok slotjainak beolvasása (config-ból vagy default)
        statSlot    = slot(buttons, "stat_button",    0);
        upgradeSlot = slot(buttons, "upgrade_button",  3);
        holoSlot    = slot(buttons, "holo_button",     5);
        closeSlot   = slot(buttons, "close_button",    8);

        combinedInv.setItem(statSlot,    buildStatItem(buttons));
        combinedInv.setItem(upgradeSlot, buildUpgradeItem(buttons));
        combinedInv.setItem(holoSlot,    buildHoloToggle(buttons));
        // The close button goes through the generic builder, so its config name and lore get
        // colour codes but no placeholder substitution.
        combinedInv.setItem(closeSlot,   buildGuiItem(buttons, "close_button", "BARRIER",
                "&c&lBEZÁRÁS", List.of("", "&7Bezárja a ládát.", "")));
    }

    // ─── Statisztika gomb ─────────────────────────────────────────────────────

    private ItemStack buildStatItem(ConfigurationSection buttons) {
        String ownerName = resolvePlayerName(chest.getOwnerUuid());
        int level = module != null ? module.getCurrentLevel(chest) : 1;
        int max = module != null ? module.getMaxLevel() : 5;
        int baseRows = plugin.getConfigManager().getLadak().getInt(chest.getType() + ".base_rows", 1);
        long stored = countItems();
        // Capacity assumes full stacks of 64 in every storage slot and is computed in long:
        // base_rows 1 at level 3 gives 3 × 9 × 64 = 1728.
        long maxItems = (long) (baseRows + (level - 1)) * 9 * 64;

        List<String> defLore = List.of(
                "",
                "&#FFD700┏ &fTulajdonos: &#FFD700" + ownerName,
                "&#FFD700┃ &fSzint: &#FFD700" + level + "&7 / " + max,
                "&#FFD700┃ &fTárolt: &#FFD700" + MoneyFormatter.formatShort(stored) + "&7 / " + MoneyFormatter.formatShort(maxItems) + " &7db",
                "&#FFD700┗ &fUtolsó változás: &7" + chest.getLastSell(),
                ""
        );

        // Without a "buttons" section, the default book with the built-in lore is returned and no
        // config lookups follow.
        if (buttons == null) return makeItem(Material.BOOK, "&#FFD700&lFᴇᴊʟᴇszᴛʜᴇᴛő ʟáᴅᴀ", defLore);

        ConfigurationSection sec = buttons.getConfigurationSection("stat_button");
        Material mat = material(sec, "material", "BOOK");
        String name = sec != null
                ? applyStatPlaceholders(sec.getString("name", "&#FFD700&lFᴇᴊʟᴇszᴛʜᴇᴛő ʟáᴅᴀ"), ownerName, level, max, stored, maxItems)
                : "&#FFD700&lFᴇᴊʟᴇszᴛʜᴇᴛő ʟáᴅᴀ";

        // A "lore" key that is missing or not a list falls back to the built-in lore rather than
        // an empty one.
        List<String> lore = (sec != null && sec.isList("lore"))
                ? sec.getStringList("lore").stream()
                .map(l -> applyStatPlaceholders(l, ownerName, level, max, stored, maxItems)).toList()
                : defLore;

        return makeItem(mat, name, lore);
    }

    private String applyStatPlaceholders(String text, String owner, int level, int max, long stored, long maxItems) {
        // Each placeholder is replaced literally wherever it appears; tokens that are not listed
        // here are left as typed.
        return text
                .replace("{owner}", owner)
                .replace("{level}", String.valueOf(level))
                .replace("{max_level}", String.valueOf(max))
                .replace("{stored}", MoneyFormatter.formatShort(stored))
                .replace("{max_stored}", MoneyFormatter.formatShort(maxItems))
                .replace("{last_sell}", chest.getLastSell());
    }

    // ─── Fejlesztés gomb ──────────────────────────────────────────────────────

    private ItemStack buildUpgradeItem(ConfigurationSection buttons) {
        // With no module there is nothing to upgrade, so the slot shows a plain pane and onClick
        // skips it because module is null.
        if (module == null) return makeItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());

        int level = module.getCurrentLevel(chest);
        int max = module.getMaxLevel();

        // At or above the maximum level, the button switches to the separate "upgrade_button_max"
        // config section.
        if (level >= max) {
            List<String> defMaxLore = List.of("", "&7Ez a láda teljesen fejlesztve van.", "&7Szint: &#FFD700" + level + "&7 / " + max, "");
            if (buttons == null) return makeItem(Material.NETHER_STAR, "&#FFD700&lMaximális szint!", defMaxLore);

            ConfigurationSection sec = buttons.getConfigurationSection("upgrade_button_max");
            Material mat = material(sec, "material", "NETHER_STAR");
            String name = sec != null
                    ? applyUpgradePlaceholders(sec.getString("name", "&#FFD700&lMaximális szint!"), level, max, level + 1, 0, 0, "")
                    : "&#FFD700&lMaximális szint!";
            List<String> lore = (sec != null && sec.isList("lore"))
                    ? sec.getStringList("lore").stream()
                    .map(l -> applyUpgradePlaceholders(l, level, max, level + 1, 0, 0, "")).toList()
                    : defMaxLore;
            return makeItem(mat, name, lore);
        }

        int nextLevel = level + 1;
        // The price is looked up for the level being bought, not the current one.
        double cost = module.getUpgradeCost(nextLevel);
        String currency = plugin.getHookManager().getCurrencyName();
        int baseRows = plugin.getConfigManager().getLadak().getInt(chest.getType() + ".base_rows", 1);
        // Preview of the row count after upgrading: base_rows 2 at level 2 gives next level 3 and
        // 2 + 2 = 4 rows, capped at 6 here.
        int newRows = Math.min(6, baseRows + (nextLevel - 1));

        List<String> defLore = List.of(
                "",
                "&#FFD700┏ &fJelenlegi szint: &#FFD700" + level,
                "&#FFD700┃ &fKövetkező szint: &b" + nextLevel,
                "&#FFD700┃ &fÚj sorok száma: &a" + newRows + " &7sor",
                "&#FFD700┗ &fKöltség: &e" + MoneyFormatter.formatShort(cost) + " &7" + currency,
                "",
                "&aKattints a fejlesztéshez!");

        if (buttons == null)
            return makeItem(Material.EXPERIENCE_BOTTLE, "&#FFD700&lFejlesztés › Szint " + nextLevel, defLore);

        ConfigurationSection sec = buttons.getConfigurationSection("upgrade_button");
        Material mat = material(sec, "material", "EXPERIENCE_BOTTLE");
        String name = sec != null
                ? applyUpgradePlaceholders(sec.getString("name", "&#FFD700&lFejlesztés › Szint {next_level}"), level, max, nextLevel, newRows, cost, currency)
                : "&#FFD700&lFejlesztés › Szint " + nextLevel;

        List<String> lore = (sec != null && sec.isList("lore"))
                ? sec.getStringList("lore").stream()
                .map(l -> applyUpgradePlaceholders(l, level, max, nextLevel, newRows, cost, currency)).toList()
                : defLore;

        return makeItem(mat, name, lore);
    }

    private String applyUpgradePlaceholders(String text, int level, int max, int nextLevel, int newRows, double cost, String currency) {
        return text
                .replace("{level}", String.valueOf(level))
                .replace("{max_level}", String.valueOf(max))
                .replace("{next_level}", String.valueOf(nextLevel))
                .replace("{new_rows}", String.valueOf(newRows))
                .replace("{cost}", MoneyFormatter.formatShort(cost))
                .replace("{currency}", currency);
    }

    // ─── Hologram kapcsoló ────────────────────────────────────────────────────

    private ItemStack buildHoloToggle(ConfigurationSection buttons) {
        // The on/off state is read fresh on each build, so a rebuilt button always matches the
        // hologram manager's current view.
        boolean visible = plugin.getHologramManager().isVisible(chest);
        String state = visible ? "&aBekapcsolva" : "&cKikapcsolva";
        Material defMat = visible ? Material.ENDER_EYE : Material.ENDER_PEARL;

        if (buttons == null)
            return makeItem(defMat, "&#FFD700Hologram: " + state, List.of("", "&7Kattints a hologram", "&7ki/bekapcsolásához.", ""));

        ConfigurationSection sec = buttons.getConfigurationSection("holo_button");
        // The default material follows the state, so an eye means visible and a pearl means hidden
        // unless config overrides it.
        Material mat = material(sec, "material", visible ? "ENDER_EYE" : "ENDER_PEARL");
        String name = sec != null
                ? sec.getString("name", "&#FFD700Hologram: {state}").replace("{state}", state)
                : "&#FFD700Hologram: " + state;

        List<String> lore = (sec != null && sec.isList("lore"))
                ? sec.getStringList("lore").stream().map(l -> l.replace("{state}", state)).toList()
                : List.of("", "&7Kattints a hologram", "&7ki/bekapcsolásához.", "");

        return makeItem(mat, name, lore);
    }

    // ─── Segédmetódusok ───────────────────────────────────────────────────────

    private ItemStack buildGuiItem(ConfigurationSection buttons, String key,
                                   String defMat, String defName, List<String> defLore) {
        // Passing a null section and path makes material() skip config and just parse the default
        // name.
        if (buttons == null) return makeItem(material(null, null, defMat), defName, defLore);
        ConfigurationSection sec = buttons.getConfigurationSection(key);
        Material mat = material(sec, "material", defMat);
        String name = sec != null ? sec.getString("name", defName) : defName;
        List<String> lore = (sec != null && sec.isList("lore")) ? sec.getStringList("lore") : defLore;
        return makeItem(mat, name, lore);
    }

    private void loadChestContents() {
        Inventory storage = chest.getCachedInventory();
        if (storage == null) return;
        // Copies only as many slots as both sides have: a 45-slot storage with a 36-slot screen
        // copies storage 0–26 into screen slots 9–35.
        for (int i = 0; i < Math.min(storage.getSize(), combinedInv.getSize() - 9); i++) {
            combinedInv.setItem(9 + i, storage.getItem(i));
        }
    }

    private void saveChestContents() {
        Inventory storage = chest.getCachedInventory();
        if (storage == null) return;
        // Writes back over the same bounded range, so storage slots beyond the visible area keep
        // their items untouched.
        for (int i = 0; i < Math.min(storage.getSize(), combinedInv.getSize() - 9); i++) {
            storage.setItem(i, combinedInv.getItem(9 + i));
        }
    }

    /**
     * Sums stack amounts, not occupied slots, from the cached storage, so it reflects contents as
     * of the last saveChestContents rather than unsaved edits in the open screen.
     */
    private int countItems() {
        if (chest.getCachedInventory() == null) return 0;
        int count = 0;
        for (ItemStack is : chest.getCachedInventory().getContents()) {
            if (is != null && !is.getType().isAir()) count += is.getAmount();
        }
        return count;
    }

    // ─── Inventory események ──────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only the player this screen was built for is handled; clicks by anyone else pass
        // through.
        if (!(event.getWhoClicked() instanceof Player p) || !p.equals(player)) return;
        if (!event.getInventory().equals(combinedInv)) return;

        int raw = event.getRawSlot();

        // Raw slots 0–8 are the button row of this screen; clicks in the storage rows or in the
        // player's own inventory are left uncancelled so items move normally.
        if (raw >= 0 && raw < 9) {
            event.setCancelled(true);

            if (raw == upgradeSlot && module != null) {
                // Saving first means the cached storage holds the player's current edits before
                // the module acts on the chest.
                saveChestContents();
                if (module.tryUpgrade(player, chest)) {
                    // Closing fires onClose, which saves, marks the chest closed and unregisters;
                    // open() is scheduled one tick later so it runs after that close has been
                    // handled and rebuilds the larger screen.
                    player.closeInventory();
                    plugin.getServer().getScheduler().runTaskLater(plugin, this::open, 1L);
                } else {
                    // On a failed upgrade the screen stays open and only the upgrade button is
                    // rebuilt, so its cost and level text are refreshed.
                    combinedInv.setItem(upgradeSlot, buildUpgradeItem(getButtonsSec()));
                }

            } else if (raw == holoSlot) {
                toggleHologram();

            } else if (raw == statSlot) {
                // Rebuilds the stat button from current state, which updates the stored count and
                // level shown.
                combinedInv.setItem(statSlot, buildStatItem(getButtonsSec()));

            } else if (raw == closeSlot) {
                // onClose menti a tartalmat és leiratkozik
                player.closeInventory();
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!event.getInventory().equals(combinedInv)) return;
        for (int slot : event.getRawSlots()) {
            // A drag that touches any button slot is cancelled as a whole; drags that stay inside
            // the storage rows or the player inventory go through.
            if (slot < 9) { event.setCancelled(true); return; }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getPlayer().equals(player)) return;
        if (!event.getInventory().equals(combinedInv)) return;

        // Contents are saved before the chest is marked closed, so whatever next reads the storage
        // after the close sees the player's edits.
        saveChestContents();
        plugin.getChestManager().markClosed(chest.getUuid());
        HandlerList.unregisterAll(this);
    }

    // ─── Hologram toggle ──────────────────────────────────────────────────────

    private void toggleHologram() {
        boolean current = plugin.getHologramManager().isVisible(chest);
        // Stores the inverted visibility flag on the chest and persists it at once, so the choice
        // survives beyond this screen.
        chest.setData("hologram_visible", !current);
        plugin.getChestManager().saveChest(chest);

        // Only the switch-off path removes the hologram here; switching on just stores the flag.
        if (current) {
            plugin.getHologramManager().removeHologram(chest);
        }

        plugin.getActionBarManager().notifyText(player,
                !current ? "&aHologram bekapcsolva" : "&cHologram kikapcsolva");

        // The button is rebuilt after the change, so it shows the new state.
        combinedInv.setItem(holoSlot, buildHoloToggle(getButtonsSec()));
    }

    // ─── Util ─────────────────────────────────────────────────────────────────

    private ConfigurationSection getButtonsSec() {
        ConfigurationSection guiSec = plugin.getConfigManager().getGui()
                .getConfigurationSection("upgradeable_gui");
        return guiSec != null ? guiSec.getConfigurationSection("buttons") : null;
    }

    /**
     * A missing buttons section, a missing button section or a missing "slot" key each yield the
     * built-in default slot.
     */
    private int slot(ConfigurationSection buttons, String key, int def) {
        if (buttons == null) return def;
        ConfigurationSection sec = buttons.getConfigurationSection(key);
        return sec != null ? sec.getInt("slot", def) : def;
    }

    private Material material(ConfigurationSection sec, String path, String defName) {
        String name = (sec != null && path != null) ? sec.getString(path, defName) : defName;
        // Names are upper-cased so lower-case config values work; an unknown material name gives a
        // gray glass pane instead of throwing.
        try { return Material.valueOf(name.toUpperCase()); }
        catch (Exception ignored) { return Material.GRAY_STAINED_GLASS_PANE; }
    }

    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        ItemStack is = new ItemStack(mat);
        ItemMeta meta = is.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ConfigManager.colorize(name));
            // An empty lore list leaves the item's lore unset, so filler panes show only their
            // blank name.
            if (!lore.isEmpty()) meta.setLore(ChestConfig.colorizeList(lore));
            is.setItemMeta(meta);
        }
        return is;
    }

    private String resolvePlayerName(UUID uuid) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(uuid);
        // Players the server has no name for are shown by the first eight characters of their
        // UUID.
        return Objects.requireNonNullElse(op.getName(), uuid.toString().substring(0, 8));
    }
}

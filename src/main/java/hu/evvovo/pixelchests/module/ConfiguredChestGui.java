/*
 * Shows a placed chest as one combined inventory. The top nine slots hold filler panes and three
 * buttons (statistics, hologram toggle and close), and the rows below mirror the chest's cached
 * storage inventory. open builds the view, copies storage in, registers this object as a listener,
 * marks the chest open and shows the view. Clicks and drags that touch the top row are cancelled,
 * while items in the storage rows move freely. On close the storage rows are copied back, the
 * chest is marked closed and the listener removes itself, so one instance serves one opening by
 * one player.
 */
package hu.evvovo.pixelchests.module;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ChestConfig;
import hu.evvovo.pixelchests.config.ConfigManager;
import hu.evvovo.pixelchests.util.MoneyFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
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

/** Egy gombsor, alatta a beállított számú tárolósor (legfeljebb 5, hogy a nézet beférjen 54 slotba). */
public class ConfiguredChestGui implements Listener {

    private final PixelChests plugin;
    private final Player      player;
    private final PlacedChest chest;

    /**
     * Created in open; every handler compares the event's inventory to this one with equals, so
     * events for other inventories are ignored.
     */
    private Inventory combinedInv;
    private int statSlot;
    private int holoSlot;
    private int closeSlot;
    private final Set<Integer> buttonSlots = new HashSet<>();

    public ConfiguredChestGui(PixelChests plugin, Player player, PlacedChest chest) {
        this.plugin = plugin;
        this.player = player;
        this.chest  = chest;
    }

    public void open() {
        String typeId = chest.getType();

        // The type's inventory_rows value (default 3) is clamped to 1..5, so with the button row
        // the view has 18 to 54 slots. For example, inventory_rows 7 gives 5 rows and 54 slots,
        // and 0 gives 1 row and 18 slots.
        int rows      = Math.max(1, Math.min(5,
                plugin.getConfigManager().getLadak().getInt(typeId + ".inventory_rows", 3)));
        int totalSize = 9 + rows * 9;

        String chestName     = chest.getCustomName() != null
                ? chest.getCustomName()
                : ChestConfig.name(plugin, typeId);
        // The gui config's inventory_title takes precedence. The per-type gui_title is used only
        // when that key is absent. {chest_name} is filled with the chest's custom name, or with
        // the configured type name when there is none.
        String titleTemplate = plugin.getConfigManager().getGui()
                .getString("inventory_title",
                        plugin.getConfigManager().getLadak()
                                .getString(typeId + ".gui_title", "&8{chest_name}"));
        String title = ConfigManager.colorize(titleTemplate.replace("{chest_name}", chestName));

        combinedInv = plugin.getServer().createInventory(null, totalSize, title);

        // Both the button row and the storage copy are written before the listener is registered
        // and the inventory is opened.
        fillButtonRow();
        loadChestContents();

        // Both the registration and markOpen are undone in onClose.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // While the chest is marked open, SellHelper.doSellTick skips it, so a sell pass cannot
        // change storage that this view has copied and will later copy back.
        plugin.getChestManager().markOpen(chest.getUuid());
        player.openInventory(combinedInv);
    }

    // ── Gombsor feltöltése ────────────────────────────────────────────────────

    private void fillButtonRow() {
        ConfigurationSection guiSec = plugin.getConfigManager().getGui()
                .getConfigurationSection("default_gui");

        // Filler goes into all nine top slots first, and the buttons then overwrite their own
        // slots. If two buttons share a slot, the one written later wins: close over hologram over
        // statistics.
        Material fillerMat = material(guiSec, "filler.material", "GRAY_STAINED_GLASS_PANE");
        ItemStack filler   = makeItem(fillerMat, " ", List.of());
        for (int i = 0; i < 9; i++) combinedInv.setItem(i, filler);

        ConfigurationSection buttons = guiSec != null
                ? guiSec.getConfigurationSection("buttons") : null;

        // Slots are read from buttons.<key>.slot, with defaults 0, 4 and 8. onClick only treats
        // raw slots 0 to 8 as buttons.
        statSlot  = slot(buttons, "stat_button",  0);
        holoSlot  = slot(buttons, "holo_button",  4);
        closeSlot = slot(buttons, "close_button", 8);

        buttonSlots.clear();
        buttonSlots.add(statSlot);
        buttonSlots.add(holoSlot);
        buttonSlots.add(closeSlot);

        combinedInv.setItem(statSlot,  buildStatItem(buttons));
        combinedInv.setItem(holoSlot,  buildHoloToggle(buttons));
        combinedInv.setItem(closeSlot, buildGuiItem(buttons, "close_button",
                "BARRIER", "&c&lBEZÁRÁS",
                List.of("", "&7Bezárja a ládát.", "")));
    }

    /**
     * The default lore shows the owner, the total revenue with the currency name, the items sold
     * and the last sell time. A configured lore list replaces it, with the placeholders filled in
     * each line and in the name. When the stat_button section is missing, the material falls back
     * to BOOK.
     */
    private ItemStack buildStatItem(ConfigurationSection buttons) {
        String ownerName = resolvePlayerName(chest.getOwnerUuid());
        String currency  = plugin.getHookManager().getCurrencyName();

        List<String> defaultLore = List.of(
                "",
                "&a┏ &fTulajdonos: &a"          + ownerName,
                "&a┃ &fÖsszes bevétel: &2$&a"    + MoneyFormatter.formatShort(chest.getTotalRevenue())
                        + " &7" + currency,
                "&a┃ &fEladott tárgyak: &a"       + MoneyFormatter.formatShort(chest.getItemsSold()) + " &7db",
                "&a┗ &fUtolsó eladás: &7"          + chest.getLastSell(),
                ""
        );

        if (buttons == null)
            return makeItem(Material.BOOK, "&a&lSTATISZTIKÁK", defaultLore);

        ConfigurationSection sec = buttons.getConfigurationSection("stat_button");
        Material mat    = material(sec, "material", "BOOK");
        String   name   = applyStatPlaceholders(
                sec != null ? sec.getString("name", "&a&lSTATISZTIKÁK") : "&a&lSTATISZTIKÁK",
                ownerName, currency);
        List<String> lore = sec != null && sec.isList("lore")
                ? sec.getStringList("lore").stream()
                .map(l -> applyStatPlaceholders(l, ownerName, currency)).toList()
                : defaultLore;
        return makeItem(mat, name, lore);
    }

    /**
     * Fills {owner}, {total_revenue}, {items_sold}, {last_sell} and {currency}. Both numbers go
     * through MoneyFormatter.formatShort, just as in the default lore.
     */
    private String applyStatPlaceholders(String text, String ownerName, String currency) {
        return text
                .replace("{owner}",         ownerName)
                .replace("{total_revenue}", MoneyFormatter.formatShort(chest.getTotalRevenue()))
                .replace("{items_sold}",    MoneyFormatter.formatShort(chest.getItemsSold()))
                .replace("{last_sell}",     chest.getLastSell())
                .replace("{currency}",      currency);
    }

    /**
     * When no material is configured, the material follows visibility: ENDER_EYE when the hologram
     * is shown and ENDER_PEARL when it is hidden. A configured material is used for both states.
     * {state} is replaced in the name and in each lore line.
     */
    private ItemStack buildHoloToggle(ConfigurationSection buttons) {
        boolean visible  = plugin.getHologramManager().isVisible(chest);
        String  state    = visible ? "&aBekapcsolva" : "&cKikapcsolva";
        Material defMat  = visible ? Material.ENDER_EYE : Material.ENDER_PEARL;

        if (buttons == null)
            return makeItem(defMat, "&aHologram: " + state,
                    List.of("", "&7Kattints a hologram", "&7ki/bekapcsolásához.", ""));

        ConfigurationSection sec = buttons.getConfigurationSection("holo_button");
        Material mat    = material(sec, "material", visible ? "ENDER_EYE" : "ENDER_PEARL");
        String   name   = sec != null
                ? sec.getString("name", "&aHologram: {state}").replace("{state}", state)
                : "&aHologram: " + state;
        List<String> lore = sec != null && sec.isList("lore")
                ? sec.getStringList("lore").stream()
                .map(l -> l.replace("{state}", state)).toList()
                : List.of("", "&7Kattints a hologram", "&7ki/bekapcsolásához.", "");
        return makeItem(mat, name, lore);
    }

    /**
     * Material, name and lore come from buttons.<key>, and each falls back to its given default on
     * its own. A null path makes material use defMat directly. The lore stays uncoloured until
     * makeItem colours it.
     */
    private ItemStack buildGuiItem(ConfigurationSection buttons, String key,
                                   String defMat, String defName, List<String> defLore) {
        if (buttons == null)
            return makeItem(material(null, null, defMat), defName, defLore);

        ConfigurationSection sec = buttons.getConfigurationSection(key);
        Material mat  = material(sec, "material", defMat);
        String   name = sec != null ? sec.getString("name", defName) : defName;
        List<String> lore = sec != null && sec.isList("lore")
                ? sec.getStringList("lore") : defLore;
        return makeItem(mat, name, lore);
    }

    // ── Storage betöltése / mentése ───────────────────────────────────────────

    private void loadChestContents() {
        // Copies min(storage size, view size − 9) slots into the view, starting at slot 9. For
        // example, a 27-slot storage shown in 3 rows copies all 27 slots, while a 45-slot storage
        // shown in 3 rows copies only its first 27.
        Inventory storage = chest.getCachedInventory();
        if (storage == null) return;
        // Az első 9 slot a gombsor, a tároló tartalma a 9. slottól kezdődik.
        for (int i = 0; i < Math.min(storage.getSize(), combinedInv.getSize() - 9); i++)
            combinedInv.setItem(9 + i, storage.getItem(i));
    }

    /**
     * Writes back the same number of slots that were loaded, so any storage slots beyond the
     * visible rows are left untouched.
     */
    private void saveChestContents() {
        Inventory storage = chest.getCachedInventory();
        if (storage == null) return;
        // A gombsor (0–8) kimarad, csak a tárolósorok kerülnek vissza.
        for (int i = 0; i < Math.min(storage.getSize(), combinedInv.getSize() - 9); i++)
            storage.setItem(i, combinedInv.getItem(9 + i));
    }

    // ── Event handlerek ───────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only clicks by the player this view was built for, made while this view is the open
        // inventory, are handled.
        if (!(event.getWhoClicked() instanceof Player p) || !p.equals(player)) return;
        if (!event.getInventory().equals(combinedInv)) return;
        // Raw slots number the top inventory first: 0 to 8 are the button row, 9 and up are the
        // storage rows, then come the player's own slots. A negative raw slot means a click
        // outside the window.
        int raw = event.getRawSlot();

        if (raw < 0 || raw >= 9) return;  // tárolósor: szabad mozgás

        // Every click in the top row is cancelled, including clicks on filler slots, so no button
        // or pane can be taken out.
        event.setCancelled(true);

        // Clicking the statistics button rebuilds it, so it shows the current revenue and sale
        // figures.
        if      (raw == statSlot)  { combinedInv.setItem(statSlot,  buildStatItem(getButtonsSec())); }
        else if (raw == holoSlot)  { toggleHologram(); }
        else if (raw == closeSlot) {
            // A mentést és a leiratkozást az onClose végzi.
            player.closeInventory();
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag is cancelled as a whole if any of its raw slots is in the button row. Drags that
        // stay in the storage rows or the player's inventory go ahead.
        if (!event.getInventory().equals(combinedInv)) return;
        for (int slot : event.getRawSlots()) {
            if (slot < 9) { event.setCancelled(true); return; }
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!event.getPlayer().equals(player))          return;
        if (!event.getInventory().equals(combinedInv))  return;
        // Contents are saved before markClosed, so sell ticks resume only after the view's storage
        // rows have been written back.
        saveChestContents();
        plugin.getChestManager().markClosed(chest.getUuid());
        // Removes every handler of this instance, which ends its use; a new opening needs a new
        // instance.
        HandlerList.unregisterAll(this);
    }

    // ── Segédfüggvények ───────────────────────────────────────────────────────

    private void toggleHologram() {
        // Stores the inverted flag under hologram_visible and saves the chest. Switching off also
        // removes the hologram right away, while switching on only stores the flag here.
        boolean current = plugin.getHologramManager().isVisible(chest);
        chest.setData("hologram_visible", !current);
        plugin.getChestManager().saveChest(chest);
        if (current) plugin.getHologramManager().removeHologram(chest);
        plugin.getActionBarManager().notifyText(player,
                !current ? "&aHologram bekapcsolva" : "&cHologram kikapcsolva");
        // Rebuilding the button reads visibility through HologramManager.isVisible again.
        combinedInv.setItem(holoSlot, buildHoloToggle(getButtonsSec()));
    }

    /**
     * Looked up again on each click rather than kept from the lookup done in fillButtonRow.
     */
    private ConfigurationSection getButtonsSec() {
        ConfigurationSection guiSec = plugin.getConfigManager().getGui()
                .getConfigurationSection("default_gui");
        return guiSec != null ? guiSec.getConfigurationSection("buttons") : null;
    }

    private int slot(ConfigurationSection buttons, String key, int def) {
        if (buttons == null) return def;
        ConfigurationSection sec = buttons.getConfigurationSection(key);
        return sec != null ? sec.getInt("slot", def) : def;
    }

    /**
     * The name is upper-cased before lookup, so matching ignores case. An unknown name yields
     * GRAY_STAINED_GLASS_PANE; for example, "barrier" gives BARRIER, but "barier" gives the gray
     * pane.
     */
    private Material material(ConfigurationSection sec, String path, String defName) {
        String name = sec != null && path != null
                ? sec.getString(path, defName) : defName;
        try { return Material.valueOf(name.toUpperCase()); }
        catch (Exception ignored) { return Material.GRAY_STAINED_GLASS_PANE; }
    }

    /**
     * The display name is always coloured and set. Lore is set only when the list is not empty. If
     * the item has no meta, it is returned without a name.
     */
    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        ItemStack is   = new ItemStack(mat);
        ItemMeta  meta = is.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ConfigManager.colorize(name));
            if (!lore.isEmpty())
                meta.setLore(ChestConfig.colorizeList(lore));
            is.setItemMeta(meta);
        }
        return is;
    }

    private String resolvePlayerName(UUID uuid) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(uuid);
        // When the server knows no name for the UUID, the first eight characters of the UUID are
        // used instead.
        return Objects.requireNonNullElse(op.getName(), uuid.toString().substring(0, 8));
    }
}

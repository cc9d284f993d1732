/*
 * Shows a nine-slot menu for one bulk chest and one player, and acts on clicks in it. open builds
 * the inventory with a title from the gui config, fills it through rebuild, registers this object
 * as an event listener and marks the chest open before showing it. onClose undoes both, so each
 * instance listens only while its own menu is open. After each click that changes state through
 * the module or the hologram manager, rebuild runs again so the items show current values. The
 * slot constants tie where rebuild places items to how onClick reads them.
 */
package hu.evvovo.pixelchests.module.bulk;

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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BulkChestGui implements Listener {

    private final PixelChests plugin;
    private final Player player;
    private final PlacedChest chest;
    private final BulkChestModule module;
    private Inventory gui;

    /**
     * Raw slot indices in the nine-slot top inventory, used both by rebuild to place items and by
     * onClick to match clicks. Clicks in the player's own inventory have raw slots of 9 and up, so
     * they match none of these.
     */
    private static final int SLOT_INFO     = 0;
    private static final int SLOT_DEPOSIT  = 2;
    private static final int SLOT_WITHDRAW = 4;
    private static final int SLOT_UPGRADE  = 6;
    private static final int SLOT_HOLO     = 7;
    private static final int SLOT_CLOSE    = 8;

    public BulkChestGui(PixelChests plugin, Player player, PlacedChest chest, BulkChestModule module) {
        this.plugin = plugin;
        this.player = player;
        this.chest = chest;
        this.module = module;
    }

    public void open() {
        // A custom name set on the chest wins; otherwise the configured display name for the chest
        // type is used.
        String chestName = chest.getCustomName() != null
                ? chest.getCustomName()
                : ChestConfig.name(plugin, chest.getType());

        String titleTemplate = plugin.getConfigManager().getGui().getString("inventory_title", "&8{chest_name}");
        // {chest_name} is replaced before colour codes are translated, so colour codes inside the
        // chest name are translated too.
        String title = ConfigManager.colorize(titleTemplate.replace("{chest_name}", chestName));

        gui = plugin.getServer().createInventory(null, 9, title);
        rebuild();

        // Registration is per open menu; onClose unregisters this instance and calls markClosed,
        // pairing with the markOpen below.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getChestManager().markOpen(chest.getUuid());
        player.openInventory(gui);
    }

    private void rebuild() {
        // Fills all nine slots with blank panes first so slots 1, 3 and 5 stay as filler; the
        // buttons then overwrite their own slots.
        for (int i = 0; i < 9; i++) {
            gui.setItem(i, makeItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of()));
        }
        gui.setItem(SLOT_INFO, buildInfoItem());
        gui.setItem(SLOT_DEPOSIT, makeItem(Material.HOPPER,
                "&#3FE0FF&lʙᴇᴛöʟᴛés",
                List.of("&7Kattints: inventoryból betölt")));
        gui.setItem(SLOT_WITHDRAW, makeItem(Material.CHEST_MINECART,
                "&#FFD700&lᴋɪᴠéᴛᴇʟ",
                List.of("&7Kattints: 64 db kivétel")));
        gui.setItem(SLOT_UPGRADE, buildUpgradeItem());
        gui.setItem(SLOT_HOLO, buildHoloToggle());
        gui.setItem(SLOT_CLOSE, makeItem(Material.BARRIER,
                "&c&lʙᴇᴢáʀás",
                List.of("&7Kattints a bezáráshoz")));
    }

    private ItemStack buildInfoItem() {
        Material mat = module.getStoredMaterial(chest);
        // Lowercases the enum name and swaps underscores for spaces, so DIAMOND_BLOCK shows as
        // "diamond block"; an empty chest shows a fixed placeholder word.
        String materialName = mat == null ? "nincs" : mat.name().toLowerCase().replace('_', ' ');
        long amount = module.getStoredAmount(chest);
        long capacity = module.getCapacity(chest);
        int level = module.getCurrentLevel(chest);
        int maxLevel = module.getMaxLevel();
        String owner = resolvePlayerName(chest.getOwnerUuid());

        List<String> lore = List.of(
                "&7Tulaj: &f" + owner,
                "&7Szint: &f" + level + "&7/&f" + maxLevel,
                "&7Anyag: &f" + materialName,
                "&7Tárolt: &f" + MoneyFormatter.formatShort(amount),
                "&7Kapacitás: &f" + MoneyFormatter.formatShort(capacity)
        );
        // The icon is the stored material itself, or a barrel when nothing is stored.
        return makeItem(mat != null ? mat : Material.BARREL,
                "&#3FE0FF&lʙᴜʟᴋ ʟáᴅᴀ", lore);
    }

    private ItemStack buildUpgradeItem() {
        int level = module.getCurrentLevel(chest);
        int max = module.getMaxLevel();
        // At or above the max level the button shows a star with no cost; a click still goes to
        // tryUpgrade, which decides on its own.
        if (level >= max) {
            return makeItem(Material.NETHER_STAR,
                    "&#FFD700&lᴍᴀxɪᴍáʟɪs sᴢɪɴᴛ",
                    List.of("&7Nincs további fejlesztés"));
        }
        // The figures shown are those of the next level, e.g. a chest at level 2 shows the cost
        // and capacity of level 3.
        int next = level + 1;
        double cost = module.getUpgradeCost(next);
        long nextCapacity = module.getCapacityByLevel(next);
        List<String> lore = List.of(
                "&7Következő szint: &f" + next,
                "&7Új kapacitás: &f" + MoneyFormatter.formatShort(nextCapacity),
                "&7Költség: &f" + MoneyFormatter.formatShort(cost) + " " + plugin.getHookManager().getCurrencyName()
        );
        return makeItem(Material.EXPERIENCE_BOTTLE, "&#FFD700&lғᴇᴊʟᴇsᴢᴛés", lore);
    }

    private ItemStack buildHoloToggle() {
        boolean visible = plugin.getHologramManager().isVisible(chest);
        return makeItem(visible ? Material.ENDER_EYE : Material.ENDER_PEARL,
                visible ? "&aHologram: bekapcsolva" : "&cHologram: kikapcsolva",
                List.of("&7Kattints a váltáshoz"));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only clicks by this menu's player on this menu's inventory are handled, so several open
        // menus each filter out the others' events.
        if (!(event.getWhoClicked() instanceof Player p)) return;
        if (!p.equals(player)) return;
        if (!event.getInventory().equals(gui)) return;
        // Cancels every click in the view, including in the player's own inventory below, so no
        // item can be moved into or out of the button slots.
        event.setCancelled(true);

        int raw = event.getRawSlot();
        if (raw == SLOT_CLOSE) {
            player.closeInventory();
            return;
        }
        if (raw == SLOT_HOLO) {
            // The new value is the negation of the current visibility, and the chest is saved at
            // once so the setting persists. A hologram is removed here only when switching off.
            boolean current = plugin.getHologramManager().isVisible(chest);
            chest.setData("hologram_visible", !current);
            plugin.getChestManager().saveChest(chest);
            if (current) {
                plugin.getHologramManager().removeHologram(chest);
            }
            plugin.getActionBarManager().notifyText(player,
                    current ? "&cHologram kikapcsolva" : "&aHologram bekapcsolva");
            rebuild();
            return;
        }
        if (raw == SLOT_DEPOSIT) {
            handleDeposit();
            rebuild();
            return;
        }
        if (raw == SLOT_WITHDRAW) {
            // Takes at most 64 items per click; the module returns the count moved, where zero or
            // less means nothing was taken.
            long moved = module.withdrawToPlayer(player, chest, 64L);
            if (moved <= 0) {
                plugin.getActionBarManager().notifyText(player, "&cNincs mit kivenni");
            } else {
                plugin.getActionBarManager().notifyText(player, "&aKivett mennyiség: &f" + moved);
            }
            rebuild();
            return;
        }
        if (raw == SLOT_UPGRADE) {
            // The menu is rebuilt only when the upgrade succeeds; otherwise it stays unchanged.
            if (module.tryUpgrade(player, chest)) {
                rebuild();
            }
            return;
        }
    }

    /**
     * Deposits one material type: the chest's stored material, or for an empty chest the first
     * non-air stack's type found when scanning the inventory in slot order.
     */
    private void handleDeposit() {
        Material target = module.getStoredMaterial(chest);
        if (target == null) {
            // An empty chest takes the first item type found in the player's inventory
            for (ItemStack stack : player.getInventory().getContents()) {
                if (stack == null || stack.getType().isAir()) continue;
                target = stack.getType();
                break;
            }
        }
        if (target == null) {
            plugin.getActionBarManager().notifyText(player, "&cNincs betölthető tárgy nálad");
            return;
        }
        // Long.MAX_VALUE as the limit leaves the amount to depositFromPlayer, so the chest's
        // capacity and the player's stock decide how much goes in.
        long deposited = module.depositFromPlayer(player, chest, target, Long.MAX_VALUE);
        if (deposited <= 0) {
            plugin.getActionBarManager().notifyText(player, "&cNem fér be több vagy másik tárgytípus");
        } else {
            plugin.getActionBarManager().notifyText(player,
                    "&aBetöltve: &f" + deposited + "x " + target.name().toLowerCase());
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // The same player and inventory checks as onClick, so closing some other inventory leaves
        // this menu registered.
        if (!event.getPlayer().equals(player)) return;
        if (!event.getInventory().equals(gui)) return;
        plugin.getChestManager().markClosed(chest.getUuid());
        // Removes both handlers of this instance, so a closed menu no longer reacts to events.
        HandlerList.unregisterAll(this);
    }

    private ItemStack makeItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null for materials without meta, such as air; the item is then
        // returned without name or lore.
        if (meta != null) {
            meta.setDisplayName(ConfigManager.colorize(name));
            // An empty lore list is skipped, so the filler panes carry only their blank name.
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(ChestConfig.colorizeList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private String resolvePlayerName(UUID uuid) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(uuid);
        // A player the server has no name for falls back to the first eight characters of the UUID
        // string, which is its first hyphen-separated group.
        return Objects.requireNonNullElse(op.getName(), uuid.toString().substring(0, 8));
    }
}

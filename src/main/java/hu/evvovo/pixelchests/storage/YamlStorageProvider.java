/*
 * Persists placed chests in a YAML file, each under "chests.<uuid>" with owner, type, name, world
 * name, block coordinates, a data subsection and the inventory as a slot:Base64 string. init
 * creates or opens the file and loads it into the yaml field. Every other method reads or edits
 * that in-memory document, and saveChest, deleteChest, saveAll and close write the whole document
 * back through save. loadAll rebuilds chests and their inventories with resolveInventoryRows and
 * keepUnreadable. These two static helpers are also called by SqliteStorageProvider, so changing
 * them changes both backends.
 */
package hu.evvovo.pixelchests.storage;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * YAML alapú perzisztálási backend.
 */
public class YamlStorageProvider implements StorageProvider {

    private final PixelChests    plugin;
    /**
     * Both file and yaml are set only in init and are null before it runs.
     */
    private       File           file;
    private       YamlConfiguration yaml;

    public YamlStorageProvider(PixelChests plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // StorageProvider
    // -----------------------------------------------------------------------

    @Override
    public void init() {
        file = new File(plugin.getDataFolder(), "data/chests.yml");
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            // A failure to create the file is only logged, and loading continues afterwards.
            try { file.createNewFile(); }
            catch (IOException e) {
                plugin.getLogger().severe("Nem sikerült létrehozni a chests.yml-t: " + e.getMessage());
            }
        }
        // The file is read into memory once; all later changes happen in this object until save
        // writes them out.
        yaml = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void saveChest(PlacedChest chest) {
        // Every single-chest save rewrites the entire file, not just this chest's entry.
        writeToYaml(chest);
        save();
    }

    private void writeToYaml(PlacedChest chest) {
        String path = "chests." + chest.getUuid();
        yaml.set(path + ".owner", chest.getOwnerUuid().toString());
        yaml.set(path + ".type",  chest.getType());
        yaml.set(path + ".name",  chest.getCustomName());

        Location loc = chest.getLocation();
        yaml.set(path + ".world", loc.getWorld().getName());
        yaml.set(path + ".x",     loc.getBlockX());
        yaml.set(path + ".y",     loc.getBlockY());
        yaml.set(path + ".z",     loc.getBlockZ());

        // The data subsection is cleared first so that keys removed from the map do not linger
        // from an earlier save.
        yaml.set(path + ".data", null);
        for (Map.Entry<String, Object> entry : chest.getData().entrySet())
            yaml.set(path + ".data." + entry.getKey(), entry.getValue());

        // Without a cached inventory, no inventory is written here, and any string already stored
        // for this chest stays.
        if (chest.getCachedInventory() != null)
            yaml.set(path + ".inventory", serializeInventory(chest.getCachedInventory()));
    }

    @Override
    public void deleteChest(UUID chestUuid) {
        // Setting the path to null removes the chest's whole subtree.
        yaml.set("chests." + chestUuid, null);
        save();
    }

    @Override
    public Collection<PlacedChest> loadAll() {
        List<PlacedChest> chests = new ArrayList<>();
        ConfigurationSection section = yaml.getConfigurationSection("chests");
        // A file with no chests section yields an empty list.
        if (section == null) return chests;

        // getKeys(false) returns only the direct children, which are the chest UUIDs.
        for (String key : section.getKeys(false)) {
            // Errors from one entry, such as a malformed UUID or a missing owner, are logged and
            // only that chest is skipped.
            try {
                UUID   uuid  = UUID.fromString(key);
                UUID   owner = UUID.fromString(section.getString(key + ".owner"));
                // A chest with no type falls back to "seller".
                String type  = section.getString(key + ".type", "seller");
                String name  = section.getString(key + ".name", null);
                String worldName = section.getString(key + ".world");

                World world = Bukkit.getWorld(worldName);
                // A skipped chest stays in the YAML until saveAll clears the chests section.
                if (world == null) {
                    plugin.getLogger().warning("Ismeretlen világ '" + worldName + "' – láda kihagyva: " + key);
                    continue;
                }

                int x = section.getInt(key + ".x");
                int y = section.getInt(key + ".y");
                int z = section.getInt(key + ".z");
                Location loc = new Location(world, x, y, z);

                // Values keep the types the YAML loader produced, so a whole-number upgrade_level
                // comes back as a number rather than a string.
                Map<String, Object> data = new HashMap<>();
                ConfigurationSection dataSection =
                        section.getConfigurationSection(key + ".data");
                if (dataSection != null)
                    for (String dk : dataSection.getKeys(false))
                        data.put(dk, dataSection.get(dk));

                PlacedChest chest = new PlacedChest(uuid, owner, loc, type, name, data);

                // Visszaállítjuk az inventory cache-t
                String invData = section.getString(key + ".inventory");
                // A sorok száma a configból és a data-ból (upgrade_level) adódik
                int rows = resolveInventoryRows(plugin, type, data);
                String guiTitle = plugin.getConfigManager().getLadak().getString(type + ".gui_title", type);
                Inventory inv = Bukkit.createInventory(null, rows * 9,
                        ConfigManager.colorize(guiTitle));
                // Items are placed into a freshly sized inventory, and entries that cannot be read
                // are kept through keepUnreadable.
                if (invData != null && !invData.isEmpty()) {
                    keepUnreadable(plugin, chest, deserializeInventory(invData, inv));
                }
                chest.setCachedInventory(inv);

                chests.add(chest);

            } catch (Exception e) {
                plugin.getLogger().warning("Hibás láda bejegyzés: " + key + " – " + e.getMessage());
            }
        }
        return chests;
    }

    @Override
    public void saveAll(Collection<PlacedChest> chests) {
        // Clearing the section first drops chests that are missing from the collection; everything
        // is then written with a single disk save.
        yaml.set("chests", null);
        for (PlacedChest chest : chests) writeToYaml(chest);
        save();
    }

    @Override
    public void close() {
        // YAML-nél itt van az utolsó flush
        save();
    }

    /**
     * The whole in-memory document is written, and an IOException is only logged.
     */
    private void save() {
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Nem sikerült menteni a chests.yml-t: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------------
    // Inventory segédmetódusok (SqliteStorageProvider is használja)
    // -----------------------------------------------------------------------

    /**
     * A láda inventory sorainak száma a config-ból olvasva, upgradeable láda esetén
     * a data Map "upgrade_level" értéke alapján számolva.
     *
     * Fix kapacitású láda: {@code inventory_rows} a configban, 1 és 6 közé szorítva.
     * Upgradeable: {@code base_rows} + (upgrade_level − 1), felső határ 6 (Bukkit GUI limit).
     */
    static int resolveInventoryRows(PixelChests plugin, String type, Map<String, Object> data) {
        // The behaviour type is read from "<type>.type" and falls back to the type name itself, so
        // a type called "upgradeable" counts as upgradeable even without that key.
        String behaviorType = plugin.getConfigManager().getLadak().getString(type + ".type", type);

        if ("upgradeable".equalsIgnoreCase(behaviorType)) {
            int level = 1;
            if (data.containsKey("upgrade_level")) {
                Object lv = data.get("upgrade_level");
                // A non-numeric or missing level, or one below 1, counts as level 1.
                if (lv instanceof Number n) level = Math.max(1, n.intValue());
            }
            int baseRows = plugin.getConfigManager().getLadak().getInt(type + ".base_rows", 1);
            // With base_rows 2 and level 4 the result is 2 + 3 = 5 rows; level 7 gives min(6, 8) =
            // 6. No lower bound is applied in this branch.
            return Math.min(6, baseRows + (level - 1));
        }

        // inventory_rows defaults to 3 and is clamped to 1..6, so 9 becomes 6 and 0 becomes 1.
        return Math.max(1, Math.min(6,
                plugin.getConfigManager().getLadak().getInt(type + ".inventory_rows", 3)));
    }

    /** A nem olvasható tárgybejegyzéseket a láda adatai közé teszi, hogy a következő mentés ne veszítse el őket. */
    static void keepUnreadable(PixelChests plugin, PlacedChest chest, String unreadable) {
        if (unreadable.isEmpty()) return;
        plugin.getLogger().warning("Nem olvasható tárgy a(z) " + chest.getUuid() + " ládában, megőrizve: data.unreadable_items");
        // merge appends the new entries with ';' after any unreadable_items already present
        // instead of replacing them.
        chest.getData().merge("unreadable_items", unreadable, (a, b) -> a + ";" + b);
    }

    private String serializeInventory(Inventory inv) {
        ItemStack[] contents = inv.getContents();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            // Empty and air slots produce no entry, and an item whose serialization throws is left
            // out.
            if (contents[i] == null || contents[i].getType().isAir()) continue;
            try {
                String b64 = Base64.getEncoder()
                        .encodeToString(contents[i].serializeAsBytes());
                // The ';' is added only between entries.
                if (sb.length() > 0) sb.append(';');
                sb.append(i).append(':').append(b64);
            } catch (Exception ignored) {}
        }
        return sb.toString();
    }

    /** Visszaadja a nem olvasható bejegyzéseket, ";"-vel elválasztva. */
    private String deserializeInventory(String data, Inventory inv) {
        if (data == null || data.isEmpty()) return "";
        StringJoiner unreadable = new StringJoiner(";");
        for (String entry : data.split(";")) {
            int colon = entry.indexOf(':');
            // Entries with no colon are skipped without being counted as unreadable.
            if (colon < 0) continue;
            try {
                int slot = Integer.parseInt(entry.substring(0, colon));
                byte[] bytes = Base64.getDecoder().decode(entry.substring(colon + 1));
                ItemStack item = ItemStack.deserializeBytes(bytes);
                // Slots outside the inventory's current size are ignored without a report.
                if (slot >= 0 && slot < inv.getSize()) inv.setItem(slot, item);
            } catch (Exception e) {
                // The raw entry is kept unchanged so it can be written back later.
                unreadable.add(entry);
            }
        }
        return unreadable.toString();
    }
}

/*
 * Persists placed chests as rows of an SQLite table, one row per chest UUID, through a single JDBC
 * connection that init opens and close releases. init must run before any other method, because
 * every statement goes through that connection. Each row holds the owner, type, name, world name
 * and block coordinates, the chest's data map as Gson JSON, and the cached inventory as a list of
 * slot:Base64 entries. loadAll rebuilds chests and their inventories using the static helpers in
 * YamlStorageProvider. saveAll replaces the whole table in one transaction and reads the saveError
 * field to learn whether any per-chest save failed.
 */
package hu.evvovo.pixelchests.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.chest.PlacedChest;
import hu.evvovo.pixelchests.config.ConfigManager;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * SQLite alapú perzisztálási backend.
 *
 * Adatbázis fájl: plugin adatmappa / data / pixelchests.db
 */
public class SqliteStorageProvider implements StorageProvider {

    private final PixelChests plugin;
    /**
     * Null until init succeeds; it stays null if the driver class or the database cannot be
     * opened.
     */
    private Connection        connection;
    private final Gson        gson = new Gson();
    /** A saveChest által naplózott utolsó hiba, hogy a saveAll visszavonja a tranzakciót. */
    private SQLException      saveError;

    public SqliteStorageProvider(PixelChests plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // StorageProvider
    // -----------------------------------------------------------------------

    @Override
    public void init() {
        // Both kinds of failure are only logged, so init always returns normally.
        try {
            // JDBC driver betöltése a shade-elt csomagból
            Class.forName("hu.evvovo.pixelchests.libs.sqlite.JDBC");

            File dbFile = new File(plugin.getDataFolder(), "data/pixelchests.db");
            // Creates the data subfolder when it is missing; if the folder already exists, nothing
            // changes.
            dbFile.getParentFile().mkdirs();

            // The absolute file path goes straight into the JDBC URL, and SQLite creates the
            // database file if it does not exist.
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());

            // Tábla létrehozása ha nem létezik
            try (Statement stmt = connection.createStatement()) {
                // IF NOT EXISTS leaves an existing table and its rows untouched. The ALTER that
                // follows adds the inventory column to a table that lacks it; on a table that
                // already has the column, SQLite throws and the exception is swallowed.
                stmt.execute("""
                    CREATE TABLE IF NOT EXISTS chests (
                        uuid TEXT PRIMARY KEY,
                        owner TEXT NOT NULL,
                        type TEXT NOT NULL,
                        name TEXT,
                        world TEXT NOT NULL,
                        x INTEGER NOT NULL,
                        y INTEGER NOT NULL,
                        z INTEGER NOT NULL,
                        data TEXT,
                        inventory TEXT
                    )
                """);
                // Migráció meglévő táblához
                try { stmt.execute("ALTER TABLE chests ADD COLUMN inventory TEXT"); } catch (SQLException ignored) {}
            }

        } catch (ClassNotFoundException e) {
            plugin.getLogger().severe("SQLite JDBC driver nem található: " + e.getMessage());
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite init hiba: " + e.getMessage());
        }
    }

    @Override
    public void saveChest(PlacedChest chest) {
        // Because uuid is the primary key, saving the same chest again replaces its row instead of
        // adding a second one.
        String sql = """
            INSERT OR REPLACE INTO chests (uuid, owner, type, name, world, x, y, z, data, inventory)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        """;
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            Location loc = chest.getLocation();
            ps.setString(1, chest.getUuid().toString());
            ps.setString(2, chest.getOwnerUuid().toString());
            ps.setString(3, chest.getType());
            ps.setString(4, chest.getCustomName());
            // Only the world name is stored, and loadAll resolves it again by name.
            ps.setString(5, loc.getWorld().getName());
            ps.setInt   (6, loc.getBlockX());
            ps.setInt   (7, loc.getBlockY());
            ps.setInt   (8, loc.getBlockZ());
            // Gson reads numbers in this JSON back as Double, so an upgrade_level of 3 returns as
            // 3.0; resolveInventoryRows turns that into 3 with intValue.
            ps.setString(9, gson.toJson(chest.getData()));
            // With no cached inventory an empty string is written, and loadAll treats it the same
            // as NULL: no items.
            ps.setString(10, chest.getCachedInventory() != null
                    ? serializeInventory(chest.getCachedInventory()) : "");
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite mentési hiba: " + e.getMessage());
            // The exception is kept so that saveAll can roll back. In a standalone call it is only
            // logged, and the field holds it until saveAll resets it.
            saveError = e;
        }
    }

    @Override
    public void deleteChest(UUID chestUuid) {
        // Deleting a UUID that has no row changes nothing and raises no error.
        try (PreparedStatement ps = connection.prepareStatement(
                "DELETE FROM chests WHERE uuid = ?")) {
            ps.setString(1, chestUuid.toString());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite törlési hiba: " + e.getMessage());
        }
    }

    @Override
    public Collection<PlacedChest> loadAll() {
        List<PlacedChest> chests = new ArrayList<>();
        try (Statement stmt = connection.createStatement();
             ResultSet rs   = stmt.executeQuery("SELECT * FROM chests")) {

            while (rs.next()) {
                String worldName = rs.getString("world");
                World world = Bukkit.getWorld(worldName);
                // Rows in worlds that are not loaded are skipped but stay in the table until
                // saveAll rewrites it from the chests it is given.
                if (world == null) {
                    plugin.getLogger().warning("Ismeretlen világ '" + worldName + "' – láda kihagyva.");
                    continue;
                }

                UUID   uuid  = UUID.fromString(rs.getString("uuid"));
                UUID   owner = UUID.fromString(rs.getString("owner"));
                String type  = rs.getString("type");
                Location loc = new Location(world, rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));

                String dataJson = rs.getString("data");
                // The anonymous TypeToken subclass keeps the generic Map<String, Object> type, so
                // Gson builds a map rather than a plain Object.
                Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
                // A NULL data column becomes an empty mutable map.
                Map<String, Object> data = dataJson != null
                        ? gson.fromJson(dataJson, mapType) : new HashMap<>();

                PlacedChest chest = new PlacedChest(uuid, owner, loc, type,
                        rs.getString("name"), data);

                // The inventory size is rows times 9; for example, 3 rows give 27 slots.
                int rows = YamlStorageProvider.resolveInventoryRows(plugin, type, data);
                // The title comes from the key "<type>.gui_title" and falls back to the type name
                // itself.
                String guiTitle = plugin.getConfigManager().getLadak()
                        .getString(type + ".gui_title", type);
                Inventory inv = Bukkit.createInventory(null, rows * 9,
                        ConfigManager.colorize(guiTitle));

                String invData = rs.getString("inventory");
                if (invData != null && !invData.isEmpty()) {
                    // Entries that fail to decode go into the chest data through keepUnreadable,
                    // so they are not silently dropped.
                    YamlStorageProvider.keepUnreadable(plugin, chest, deserializeInventory(invData, inv));
                }
                // Every loaded chest gets a cached inventory, even one with no items.
                chest.setCachedInventory(inv);
                chests.add(chest);
            }

        } catch (SQLException e) {
            // After a query error, the chests read so far are still returned.
            plugin.getLogger().severe("SQLite betöltési hiba: " + e.getMessage());
        }
        return chests;
    }

    @Override
    public void saveAll(Collection<PlacedChest> chests) {
        try {
            // Autocommit is turned off so the DELETE and every insert form one transaction.
            connection.setAutoCommit(false);
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("DELETE FROM chests");
            }
            // The field must be reset here because saveChest sets it only on failure. When several
            // saves fail, each overwrites it, so the last error is the one kept.
            saveError = null;
            for (PlacedChest chest : chests) saveChest(chest);
            // Rethrowing sends control to the rollback, which also undoes the DELETE, so the old
            // rows survive a partial failure.
            if (saveError != null) throw saveError;
            connection.commit();
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite saveAll hiba: " + e.getMessage());
            try { connection.rollback(); } catch (SQLException ignored) {}
        } finally {
            // Restoring autocommit makes later saveChest and deleteChest calls commit on their own
            // again.
            try { connection.setAutoCommit(true); } catch (SQLException ignored) {}
        }
    }

    @Override
    public void close() {
        try {
            // The null check covers an init that never opened a connection.
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite bezárási hiba: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------------
    // Inventory segédmetódusok
    // -----------------------------------------------------------------------

    private String serializeInventory(Inventory inv) {
        // Null and air slots are skipped. Each remaining item is written as "slot:Base64" and
        // entries are joined with ';', so items in slots 0 and 5 give "0:…;5:…". The Base64
        // alphabet contains neither ':' nor ';', so splitting on them is unambiguous.
        ItemStack[] contents = inv.getContents();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null || contents[i].getType().isAir()) continue;
            try {
                String b64 = Base64.getEncoder()
                        .encodeToString(contents[i].serializeAsBytes());
                // A separator goes only between entries, never before the first one.
                if (sb.length() > 0) sb.append(';');
                sb.append(i).append(':').append(b64);
            } catch (Exception ignored) {}
        }
        return sb.toString();
    }

    /** Visszaadja a nem olvasható bejegyzéseket, ";"-vel elválasztva. */
    private String deserializeInventory(String data, Inventory inv) {
        // Null or empty input restores nothing and reports nothing as unreadable.
        if (data == null || data.isEmpty()) return "";
        StringJoiner unreadable = new StringJoiner(";");
        for (String entry : data.split(";")) {
            int colon = entry.indexOf(':');
            // An entry without a colon is dropped and is not reported as unreadable.
            if (colon < 0) continue;
            try {
                // A bad slot number, bad Base64 or a failed deserializeBytes all land in the catch
                // and are collected as unreadable.
                int slot = Integer.parseInt(entry.substring(0, colon));
                byte[] bytes = Base64.getDecoder().decode(entry.substring(colon + 1));
                ItemStack item = ItemStack.deserializeBytes(bytes);
                // A slot beyond the current size, such as slot 30 in a 27-slot chest, is dropped
                // without being reported.
                if (slot >= 0 && slot < inv.getSize()) inv.setItem(slot, item);
            } catch (Exception e) {
                unreadable.add(entry);
            }
        }
        // With no failures this is "", which keepUnreadable treats as nothing to keep.
        return unreadable.toString();
    }
}

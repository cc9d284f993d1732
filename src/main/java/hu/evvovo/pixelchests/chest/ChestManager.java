/*
 * Keeps every placed chest in memory on top of a storage backend chosen at init. Two maps are kept
 * in step, one by chest UUID and one by block-location key, and writes go to storage at the same
 * time. init must run before any other method, since it creates the storage and fills the maps. It
 * also tracks which chests are open, and checks placement spacing by scanning all chests.
 */
package hu.evvovo.pixelchests.chest;

import hu.evvovo.pixelchests.PixelChests;
import hu.evvovo.pixelchests.storage.SqliteStorageProvider;
import hu.evvovo.pixelchests.storage.StorageProvider;
import hu.evvovo.pixelchests.storage.YamlStorageProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;

public class ChestManager {

    private final PixelChests plugin;
    /**
     * Both maps must always be changed together; each mutator below updates both.
     */
    private final Map<UUID, PlacedChest> chestsByUuid     = new HashMap<>();
    private final Map<String, PlacedChest> chestsByLocation = new HashMap<>();
    // Aktuálisan megnyitva lévő ládák UUID-jai
    private final Set<UUID> openChests = new HashSet<>();

    private StorageProvider storage;

    public ChestManager(PixelChests plugin) {
        this.plugin = plugin;
    }

    // ─── Inicializálás ────────────────────────────────────────────────────

    public void init() {
        // Compared case-insensitively, and any value other than SQLITE falls back to YAML:
        // "sqlite" selects SQLite, while "mysql" selects YAML.
        String type = plugin.getConfigManager().getConfig()
                .getString("storage.type", "YAML").toUpperCase();

        storage = type.equals("SQLITE")
                ? new SqliteStorageProvider(plugin)
                : new YamlStorageProvider(plugin);

        storage.init();
        loadAll();
    }

    private void loadAll() {
        // If two loaded chests share a location key, the later one wins in the location map, but
        // both stay in the UUID map.
        for (PlacedChest chest : storage.loadAll()) {
            chestsByUuid.put(chest.getUuid(), chest);
            chestsByLocation.put(chest.getLocationKey(), chest);
        }
        plugin.getLogger().info(chestsByUuid.size() + " láda betöltve.");
    }

    // ─── CRUD ─────────────────────────────────────────────────────────────

    public void addChest(PlacedChest chest) {
        chestsByUuid.put(chest.getUuid(), chest);
        chestsByLocation.put(chest.getLocationKey(), chest);
        // Written through to storage at once, not only at shutdown.
        storage.saveChest(chest);
    }

    public void removeChest(UUID uuid) {
        PlacedChest chest = chestsByUuid.remove(uuid);
        // An unknown UUID is a no-op and storage is not touched.
        if (chest != null) {
            chestsByLocation.remove(chest.getLocationKey());
            storage.deleteChest(uuid);
        }
    }

    /** Elmenti a ládát a tárolóba. */
    public void saveChest(PlacedChest chest) {
        storage.saveChest(chest);
    }

    // ─── Lekérdezés ───────────────────────────────────────────────────────

    public PlacedChest getChestAt(Location loc) {
        return chestsByLocation.get(PlacedChest.buildLocationKey(loc));
    }

    public PlacedChest getChest(UUID uuid) {
        return chestsByUuid.get(uuid);
    }

    public List<PlacedChest> getChestsOf(UUID playerUuid) {
        // A linear scan over all chests; countChestsOf does the same scan without building a list.
        return chestsByUuid.values().stream()
                .filter(c -> c.getOwnerUuid().equals(playerUuid))
                .collect(Collectors.toList());
    }

    public List<PlacedChest> getChestsOfType(String type) {
        return chestsByUuid.values().stream()
                .filter(c -> c.getType().equals(type))
                .collect(Collectors.toList());
    }

    public Collection<PlacedChest> getAllChests() {
        // A read-only view that still reflects later adds and removes.
        return Collections.unmodifiableCollection(chestsByUuid.values());
    }

    public int countChestsOf(UUID playerUuid) {
        return (int) chestsByUuid.values().stream()
                .filter(c -> c.getOwnerUuid().equals(playerUuid))
                .count();
    }

    // ─── Mentés ───────────────────────────────────────────────────────────

    public void saveAll() {
        storage.saveAll(chestsByUuid.values());
    }

    // ─── Nyitási állapot ─────────────────────────────────────────────────

    /** Jelöli a ládát megnyitottként. */
    public void markOpen(UUID chestUuid) {
        openChests.add(chestUuid);
    }

    /** Jelöli a ládát bezártként. */
    public void markClosed(UUID chestUuid) {
        openChests.remove(chestUuid);
    }

    /** True, ha a láda megnyitottként van jelölve. */
    public boolean isOpen(UUID chestUuid) {
        return openChests.contains(chestUuid);
    }

    /** True, ha 3x3x3-as területen belül már van elhelyezett láda (bárkié). */
    public boolean hasChestNearby(Location loc) {
        // A location with no world is compared as world name "", and stored chests whose world is
        // null are skipped.
        String world = loc.getWorld() != null ? loc.getWorld().getName() : "";
        int bx = loc.getBlockX(), by = loc.getBlockY(), bz = loc.getBlockZ();
        for (PlacedChest other : chestsByUuid.values()) {
            Location ol = other.getLocation();
            if (ol.getWorld() == null || !ol.getWorld().getName().equals(world)) continue;
            int dx = Math.abs(ol.getBlockX() - bx);
            int dy = Math.abs(ol.getBlockY() - by);
            int dz = Math.abs(ol.getBlockZ() - bz);
            // True when every axis differs by at most one block, which covers 27 blocks including
            // the same block. From (10,64,10), a chest at (11,65,9) matches, but one at (12,64,10)
            // does not.
            if (dx <= 1 && dy <= 1 && dz <= 1) return true;
        }
        return false;
    }

    // ─── Lezárás ──────────────────────────────────────────────────────────

    public void shutdown() {
        // Every chest is saved before storage closes, so changes made only in memory are written
        // out.
        saveAll();
        storage.close();
    }
}

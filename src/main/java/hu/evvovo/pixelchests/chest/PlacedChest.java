/*
 * Holds one placed chest: fixed UUID, owner, location and type, plus a changeable display name. A
 * free-form data map stores type-specific values, and the typed helpers read and update common
 * keys in it. A cached inventory reference can be attached and read back.
 */
package hu.evvovo.pixelchests.chest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;

public class PlacedChest {

    private final UUID uuid;
    private final UUID ownerUuid;
    private final Location location;
    private final String type;
    private String customName;

    // Típusspecifikus adatok, pl.:
    // "items_sold", "total_revenue", "last_sell"
    private final Map<String, Object> data;

    // Gyorsítótárazott inventory
    private Inventory cachedInventory;

    public PlacedChest(UUID uuid, UUID ownerUuid, Location location, String type, String customName) {
        this.uuid       = uuid;
        this.ownerUuid  = ownerUuid;
        this.location   = location;
        this.type       = type;
        this.customName = customName;
        this.data       = new HashMap<>();
    }

    public PlacedChest(UUID uuid, UUID ownerUuid, Location location, String type, String customName, Map<String, Object> data) {
        this.uuid       = uuid;
        this.ownerUuid  = ownerUuid;
        this.location   = location;
        this.type       = type;
        this.customName = customName;
        // The given map is copied, so later changes to the caller's map do not reach this chest.
        this.data       = new HashMap<>(data);
    }

    // --- Alapadatok ---

    public UUID getUuid() { return uuid; }
    public UUID getOwnerUuid() { return ownerUuid; }
    public Location getLocation() { return location; }
    public String getType() { return type; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }

    // --- Dinamikus adat kezelés ---

    public Map<String, Object> getData() { return data; }

    public Object getData(String key) {
        return data.get(key);
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    // Kényelmi metódusok gyakori adatokhoz
    public double getTotalRevenue() {
        Object val = data.get("total_revenue");
        // Any numeric type loaded from storage is accepted; a missing or non-numeric value counts
        // as 0.
        return val instanceof Number n ? n.doubleValue() : 0.0;
    }

    public void addRevenue(double amount) {
        // Read-modify-write on the map; the new total is stored as a Double.
        data.put("total_revenue", getTotalRevenue() + amount);
    }

    public long getItemsSold() {
        Object val = data.get("items_sold");
        return val instanceof Number n ? n.longValue() : 0L;
    }

    public void addItemsSold(long count) {
        // Stored back as a Long, whatever numeric type was there before.
        data.put("items_sold", getItemsSold() + count);
    }

    public String getLastSell() {
        Object val = data.get("last_sell");
        // Falls back to a fixed Hungarian "never yet" text when no sale has been recorded.
        return val != null ? val.toString() : "Még nem volt";
    }

    public void setLastSell(String timestamp) {
        data.put("last_sell", timestamp);
    }

    // --- Inventory cache ---

    public Inventory getCachedInventory() { return cachedInventory; }
    public void setCachedInventory(Inventory inv) { this.cachedInventory = inv; }

    // --- Helper ---

    public static String buildLocationKey(Location loc) {
        // Uses block coordinates, so every position within one block gives the same key, for
        // example "world:10:64:-3". The location's world must be non-null here.
        return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
    }

    public String getLocationKey() {
        return buildLocationKey(location);
    }
}

// Stand-in for Paper's item meta implementation (CraftMetaItem) (see README: stubs/).
package org.bukkit.inventory.meta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

// The meta of every item; PLAYER_HEAD items get the SkullMeta subclass.
public class StandInItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private DataContainer data = new DataContainer();

    StandInItemMeta() {
    }

    // A fresh meta for the type; null for AIR.
    public static StandInItemMeta forType(Material type) {
        if (type.isAir()) return null;
        return type == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
    }

    // Whether Paper would accept this meta on an item of the type.
    public boolean appliesTo(Material type) {
        return !type.isAir();
    }

    // A copy fitted to the type (fields the type's meta lacks are dropped); null for AIR.
    public StandInItemMeta asMetaFor(Material type) {
        StandInItemMeta copy = forType(type);
        if (copy != null) copy.copyFrom(this);
        return copy;
    }

    void copyFrom(StandInItemMeta source) {
        displayName = source.displayName;
        lore = source.lore == null ? null : new ArrayList<>(source.lore);
        customModelData = source.customModelData;
        data = source.data.copy();
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && data.values.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        // The name is stored verbatim; Paper turns the legacy string into a component, so
        // getDisplayName may not give it back unchanged.
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        if (lore == null || lore.isEmpty()) {
            this.lore = null;
        } else {
            this.lore = new ArrayList<>();
            lore.forEach(line -> this.lore.add(line == null ? "" : line));
        }
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = this instanceof StandInSkullMeta ? new StandInSkullMeta() : new StandInItemMeta();
        copy.copyFrom(this);
        return copy;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (displayName != null) json.addProperty("name", displayName);
        if (lore != null) {
            JsonArray lines = new JsonArray();
            lore.forEach(lines::add);
            json.add("lore", lines);
        }
        if (customModelData != null) json.addProperty("model", customModelData);
        if (!data.values.isEmpty()) {
            JsonArray tags = new JsonArray();
            for (Map.Entry<NamespacedKey, Object> e : data.values.entrySet()) {
                JsonObject tag = new JsonObject();
                tag.addProperty("key", e.getKey().toString());
                if (e.getValue() instanceof Integer i) {
                    tag.addProperty("int", i);
                } else {
                    tag.addProperty("string", (String) e.getValue());
                }
                tags.add(tag);
            }
            json.add("tags", tags);
        }
        return json;
    }

    // Reads what toJson wrote; throws on anything else.
    public static StandInItemMeta fromJson(Material type, JsonObject json) {
        StandInItemMeta meta = forType(type);
        if (meta == null) throw new IllegalArgumentException("AIR has no meta");
        meta.readJson(json);
        return meta;
    }

    void readJson(JsonObject json) {
        if (json.has("name")) displayName = json.get("name").getAsString();
        if (json.has("lore")) {
            List<String> lines = new ArrayList<>();
            json.getAsJsonArray("lore").forEach(line -> lines.add(line.getAsString()));
            setLore(lines);
        }
        if (json.has("model")) customModelData = json.get("model").getAsInt();
        if (json.has("tags")) {
            for (JsonElement element : json.getAsJsonArray("tags")) {
                JsonObject tag = element.getAsJsonObject();
                NamespacedKey key = NamespacedKey.fromString(tag.get("key").getAsString());
                if (key == null) throw new IllegalArgumentException("Bad tag key " + tag.get("key"));
                Object value = tag.has("int") ? (Object) tag.get("int").getAsInt() : tag.get("string").getAsString();
                data.values.put(key, value);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta other && getClass() == other.getClass()
                && Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && Objects.equals(customModelData, other.customModelData) && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, data);
    }
}

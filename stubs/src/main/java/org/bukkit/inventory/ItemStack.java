// Stand-in for Paper's org.bukkit.inventory.ItemStack (see README: stubs/).
package org.bukkit.inventory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private StandInItemMeta meta; // null or non-empty

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = Objects.requireNonNull(type, "type");
        if (meta != null) meta = nonEmpty(meta.asMetaFor(type));
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : StandInItemMeta.forType(type);
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        StandInItemMeta given = (StandInItemMeta) itemMeta;
        if (!given.appliesTo(type)) return false;
        meta = nonEmpty(given.asMetaFor(type));
        return true;
    }

    private static StandInItemMeta nonEmpty(StandInItemMeta meta) {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    public boolean isSimilar(ItemStack other) {
        if (other == null) return false;
        return other == this || type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public String toString() {
        return "ItemStack{" + standin.Items.describe(this) + "}";
    }

    // UTF-8 JSON: {"type": ..., "amount": ..., "meta": {...}}.
    public byte[] serializeAsBytes() {
        if (type.isAir() || amount <= 0) throw new IllegalArgumentException("Cannot serialize an empty ItemStack");
        // Paper writes compressed NBT here, so bytes from this stub and bytes from Paper cannot be
        // read by the other's deserializeBytes.
        JsonObject json = new JsonObject();
        json.addProperty("type", type.name());
        json.addProperty("amount", amount);
        if (meta != null) json.add("meta", meta.toJson());
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try {
            JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            ItemStack item = new ItemStack(Material.valueOf(json.get("type").getAsString()), json.get("amount").getAsInt());
            if (json.has("meta")) item.meta = nonEmpty(StandInItemMeta.fromJson(item.type, json.getAsJsonObject("meta")));
            return item;
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("Not a serialized ItemStack", ex);
        }
    }
}

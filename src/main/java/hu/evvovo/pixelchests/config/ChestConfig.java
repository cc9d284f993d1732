/*
 * Static helpers that read a chest type's section from the ladak YAML and turn it into names,
 * descriptions, storage inventories and tagged chest items, plus GUI items built from the gui
 * config. Lookups tolerate a missing section by falling back to the type id or a default passed in
 * by the caller. Item appearance is built in createBaseItem, which tries a HeadDatabase head
 * first, then a base64 texture on a player head, then a plain material that defaults to CHEST.
 * Chest items carry their type id in the persistent data container under CHEST_TYPE_KEY, and
 * matchesChestItem reads it back to recognise them.
 */
package hu.evvovo.pixelchests.config;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import hu.evvovo.pixelchests.PixelChests;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Ládák YAML configban tárolt beállításainak és kinézetének közös segédei.
 */
public final class ChestConfig {

    /**
     * Built once when the class is first loaded, using whatever PixelChests.getInstance() returns
     * at that moment.
     */
    public static final NamespacedKey CHEST_TYPE_KEY =
            new NamespacedKey(PixelChests.getInstance(), "chest_type");

    private ChestConfig() {}

    public static ConfigurationSection section(PixelChests plugin, String typeId) {
        return plugin.getConfigManager().getLadak().getConfigurationSection(typeId);
    }

    /**
     * With no section the fallback is returned unchanged, not lowercased; with a section a missing
     * "type" key falls back too and is lowercased, e.g. fallback "Seller" gives "seller".
     */
    public static String behaviorType(ConfigurationSection sec, String fallback) {
        return sec == null ? fallback : sec.getString("type", fallback).toLowerCase();
    }

    public static String behaviorType(PixelChests plugin, String typeId) {
        return behaviorType(section(plugin, typeId), typeId);
    }

    /**
     * A key counts as a chest type only if its section exists and its behavior type, or the key
     * itself when "type" is absent, is one of the seven names listed below.
     */
    public static boolean isChestSection(PixelChests plugin, String key) {
        ConfigurationSection sec = section(plugin, key);
        if (sec == null) return false;
        String type = behaviorType(sec, key);
        return switch (type) {
            case "seller", "pixel", "quarry", "farmer", "collector", "upgradeable", "bulk" -> true;
            default -> false;
        };
    }

    public static String name(PixelChests plugin, String typeId) {
        ConfigurationSection sec = section(plugin, typeId);
        return ConfigManager.colorize(sec != null ? sec.getString("name", typeId) : typeId);
    }

    public static String guiTitle(PixelChests plugin, String typeId, String fallback) {
        ConfigurationSection sec = section(plugin, typeId);
        return sec != null ? sec.getString("gui_title", fallback) : fallback;
    }

    public static List<String> description(PixelChests plugin, String typeId) {
        ConfigurationSection sec = section(plugin, typeId);
        if (sec == null) return List.of();

        // A YAML list is used as-is, one lore line per element, after colorizing.
        if (sec.isList("description")) {
            return colorizeList(sec.getStringList("description"));
        }

        // Egysoros leírás: szó szerinti "\n" vagy valódi sortörés mentén daraboljuk
        String single = sec.getString("description", "");
        if (single == null || single.isBlank()) return List.of();
        // The regex splits on either a literal backslash-n or a real line break, so "Line
        // one\nLine two" becomes two lore lines.
        return colorizeList(List.of(single.split("\\\\n|\\n")));
    }

    public static Inventory createStorageInventory(PixelChests plugin, String typeId) {
        // Rows are clamped to 1..6, so 0 gives 1 row and 8 gives 6; the default of 3 gives a
        // 27-slot inventory.
        int rows = Math.max(1, Math.min(6,
                plugin.getConfigManager().getLadak().getInt(typeId + ".inventory_rows", 3)));
        String title = ConfigManager.colorize(
                guiTitle(plugin, typeId, "&8" + typeId).replace("{chest_name}", name(plugin, typeId)));
        return plugin.getServer().createInventory(null, rows * 9, title);
    }

    public static ItemStack createChestItem(PixelChests plugin, String typeId) {
        ConfigurationSection sec = section(plugin, typeId);
        ConfigurationSection itemSec = sec != null ? sec.getConfigurationSection("item") : null;
        ItemStack item = createBaseItem(plugin, itemSec);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name(plugin, typeId));
            List<String> lore = description(plugin, typeId);
            if (!lore.isEmpty()) {
                meta.setLore(lore);
            }

            int cmd = itemSec != null ? itemSec.getInt("custom_model_data", 0) : 0;
            if (cmd > 0) {
                meta.setCustomModelData(cmd);
            }

            // This tag is what matchesChestItem checks first, so it must hold the same type id the
            // item was created for.
            meta.getPersistentDataContainer().set(CHEST_TYPE_KEY, PersistentDataType.STRING, typeId);
            item.setItemMeta(meta);
        }

        return item;
    }

    public static ItemStack guiItem(PixelChests plugin, String path, String fallbackMaterial,
                                    String fallbackName, List<String> fallbackLore) {
        ConfigurationSection sec = plugin.getConfigManager().getGui().getConfigurationSection(path);
        ItemStack item = createBaseItem(plugin, sec);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ConfigManager.colorize(sec != null ? sec.getString("name", fallbackName) : fallbackName));
            // Lore comes from the config only when "lore" is a list; otherwise the caller's
            // fallback lore is used.
            List<String> lore = sec != null && sec.isList("lore") ? sec.getStringList("lore") : fallbackLore;
            if (!lore.isEmpty()) {
                meta.setLore(colorizeList(lore));
            }
            int cmd = sec != null ? sec.getInt("custom_model_data", 0) : 0;
            if (cmd > 0) {
                meta.setCustomModelData(cmd);
            }
            item.setItemMeta(meta);
        }
        // If the built item is air, for example a material configured as AIR, a bare
        // fallback-material item is returned without the name, lore or model data set above.
        if (item.getType().isAir()) {
            return new ItemStack(material(fallbackMaterial));
        }
        return item;
    }

    public static boolean matchesChestItem(PixelChests plugin, String typeId, ItemStack item) {
        if (item == null || item.getType().isAir()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;

        String taggedType = meta.getPersistentDataContainer()
                .get(CHEST_TYPE_KEY, PersistentDataType.STRING);
        // The tag comparison ignores case, and a missing tag never matches because
        // equalsIgnoreCase returns false for null.
        if (typeId.equalsIgnoreCase(taggedType)) return true;

        // Címke nélküli itemeknél a megjelenített név alapján ismerjük fel
        return meta.hasDisplayName() && meta.getDisplayName().equals(name(plugin, typeId));
    }

    public static List<String> colorizeList(List<String> values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            result.add(ConfigManager.colorize(value));
        }
        return result;
    }

    private static ItemStack createBaseItem(PixelChests plugin, ConfigurationSection sec) {
        // A non-blank "hdb" id wins over everything else; if the lookup yields no item, resolution
        // continues with base64 and material.
        String hdb = sec != null ? sec.getString("hdb", "") : "";
        if (hdb != null && !hdb.isBlank()) {
            ItemStack hdbHead = getHeadDatabaseItem(plugin, hdb);
            if (hdbHead != null) return hdbHead;
        }

        String base64 = sec != null ? sec.getString("base64", "") : "";
        Material mat = material(sec != null ? sec.getString("material", "CHEST") : "CHEST");
        // A base64 texture forces a player head whatever "material" says.
        if (base64 != null && !base64.isBlank()) {
            mat = Material.PLAYER_HEAD;
        }

        ItemStack item = new ItemStack(mat);
        if (mat == Material.PLAYER_HEAD && base64 != null && !base64.isBlank()) {
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof SkullMeta skullMeta) {
                // A fresh random UUID is used for each head, and the texture is carried only by
                // the "textures" property.
                PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
                profile.setProperty(new ProfileProperty("textures", base64));
                skullMeta.setPlayerProfile(profile);
                item.setItemMeta(skullMeta);
            }
        }
        return item;
    }

    private static Material material(String name) {
        try {
            // Any failure, including a null or unknown name, falls back to CHEST, so a typo in the
            // config never breaks item creation.
            return Material.valueOf(name.toUpperCase());
        } catch (Exception ignored) {
            return Material.CHEST;
        }
    }

    // A HeadDatabase API-t reflexióval érjük el, így a plugin nélküle is fut
    private static ItemStack getHeadDatabaseItem(PixelChests plugin, String id) {
        // Returns null at once when the HeadDatabase plugin is not loaded, so the reflection below
        // only runs when it is present.
        if (Bukkit.getPluginManager().getPlugin("HeadDatabase") == null) return null;
        try {
            Class<?> apiClass = Class.forName("me.arcaniax.hdb.api.HeadDatabaseAPI");
            Constructor<?> ctor = apiClass.getConstructor();
            Object api = ctor.newInstance();
            Method method = apiClass.getMethod("getItemHead", String.class);
            Object result = method.invoke(api, id);
            // A result that is not an ItemStack, including null, is treated as no head, and
            // createBaseItem moves on to its other options.
            return result instanceof ItemStack item ? item : null;
        } catch (Exception ex) {
            // Only the exception's class name is logged along with the id, and null is returned so
            // the caller falls back to the other options.
            plugin.getLogger().warning("HeadDatabase fej nem betoltheto: " + id
                    + " (" + ex.getClass().getSimpleName() + ")");
            return null;
        }
    }
}

// Stand-in helper: one-line descriptions of items for the console (see README: stubs/).
package standin;

import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds a one-line console description of an item: material and amount, then the colour-stripped
 * name, lore, model data, string-or-integer data tags and skull texture, each only when present.
 */
public final class Items {
    private Items() {
    }

    // `MATERIAL xN "name" lore=[a | b] model=N tags={ns:key=value} texture=...`, colour codes removed.
    public static String describe(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta == null) return sb.toString();
        if (meta.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta.hasLore()) {
            List<String> lines = new ArrayList<>();
            meta.getLore().forEach(line -> lines.add(ChatColor.stripColor(line)));
            sb.append(" lore=[").append(String.join(" | ", lines)).append(']');
        }
        if (meta.hasCustomModelData()) sb.append(" model=").append(meta.getCustomModelData());
        PersistentDataContainer data = meta.getPersistentDataContainer();
        if (!data.getKeys().isEmpty()) {
            List<String> tags = new ArrayList<>();
            for (NamespacedKey key : data.getKeys()) {
                Object value = data.has(key, PersistentDataType.STRING)
                        ? data.get(key, PersistentDataType.STRING) : data.get(key, PersistentDataType.INTEGER);
                tags.add(key + "=" + ChatColor.stripColor(String.valueOf(value)));
            }
            sb.append(" tags={").append(String.join(", ", tags)).append('}');
        }
        if (meta instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
            for (ProfileProperty property : skull.getPlayerProfile().getProperties()) {
                if (property.getName().equals("textures")) sb.append(" texture=").append(property.getValue());
            }
        }
        return sb.toString();
    }
}

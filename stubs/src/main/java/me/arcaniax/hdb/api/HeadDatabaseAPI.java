// Stand-in for HeadDatabase's me.arcaniax.hdb.api.HeadDatabaseAPI (see README: stubs/).
package me.arcaniax.hdb.api;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

import standin.plugins.HeadDatabasePlugin;

public class HeadDatabaseAPI {

    public HeadDatabaseAPI() {
    }

    /** A player head with the catalogued texture, or null for an unknown id. */
    public ItemStack getItemHead(String id) {
        HeadDatabasePlugin plugin = HeadDatabasePlugin.instance();
        String texture = plugin == null ? null : plugin.texture(id);
        if (texture == null) return null;
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The same id always gives the same profile, so two heads of one id stack.
        PlayerProfile profile = Bukkit.createProfile(
                UUID.nameUUIDFromBytes(("HeadDatabase:" + id).getBytes(StandardCharsets.UTF_8)));
        profile.setProperty(new ProfileProperty("textures", texture));
        meta.setPlayerProfile(profile);
        head.setItemMeta(meta);
        return head;
    }
}

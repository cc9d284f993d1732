// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion (see README: stubs/).
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;

import standin.plugins.PlaceholderApiPlugin;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of {@code %identifier_params%}, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Registers this expansion, replacing one with the same identifier; false when PlaceholderAPI is not enabled. */
    public boolean register() {
        PlaceholderApiPlugin plugin = PlaceholderApiPlugin.instance();
        if (plugin == null) return false;
        plugin.register(this);
        return true;
    }
}

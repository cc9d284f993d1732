// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI (see README: stubs/).
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

import standin.plugins.PlaceholderApiPlugin;

public final class PlaceholderAPI {

    private static final Pattern TOKEN = Pattern.compile("%([^%_\\s]+)_([^%]+)%");

    private PlaceholderAPI() {
    }

    /** Replaces every {@code %identifier_params%} the registered expansions answer; others stay as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        PlaceholderApiPlugin plugin = PlaceholderApiPlugin.instance();
        if (plugin == null || text == null) return text;
        Matcher matcher = TOKEN.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = plugin.expansion(matcher.group(1));
            String value = expansion == null ? null : expansion.onRequest(player, matcher.group(2));
            matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}

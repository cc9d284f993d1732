// Stand-in for the PlaceholderAPI plug-in, holding the registered expansions (see README: stubs/).
package standin.plugins;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import standin.Out;
import standin.StandInPlugin;

public class PlaceholderApiPlugin extends StandInPlugin {

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public PlaceholderApiPlugin() {
        super("PlaceholderAPI");
    }

    /** The enabled PlaceholderAPI stand-in of the running server, or null. */
    public static PlaceholderApiPlugin instance() {
        return StandIns.enabled("PlaceholderAPI", PlaceholderApiPlugin.class);
    }

    public void register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
    }

    public PlaceholderExpansion expansion(String identifier) {
        return expansions.get(identifier.toLowerCase(Locale.ROOT));
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }

    /** {@code papi <player> <text…>}: prints the text with its placeholders filled in. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("papi")) return false;
        if (args.length < 2) {
            Out.println("Usage: papi <player> <text>");
            return true;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        Out.println(PlaceholderAPI.setPlaceholders(StandIns.player(args[0]), text));
        return true;
    }
}

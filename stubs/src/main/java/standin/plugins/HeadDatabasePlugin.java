// Stand-in for the HeadDatabase plug-in: a catalogue of head textures by id (see README: stubs/).
package standin.plugins;

import java.util.HashMap;
import java.util.Map;

import standin.Out;
import standin.StandInPlugin;

public class HeadDatabasePlugin extends StandInPlugin {

    private final Map<String, String> textures = new HashMap<>();

    public HeadDatabasePlugin() {
        super("HeadDatabase");
    }

    /** The enabled HeadDatabase stand-in of the running server, or null. */
    public static HeadDatabasePlugin instance() {
        return StandIns.enabled("HeadDatabase", HeadDatabasePlugin.class);
    }

    /** The texture of that head id, or null. */
    public String texture(String id) {
        return textures.get(id);
    }

    /** {@code head <id> <texture>}: adds a head to the catalogue. */
    @Override
    public boolean onConsole(String action, String[] args) {
        if (!action.equals("head")) return false;
        if (args.length != 2) {
            Out.println("Usage: head <id> <texture>");
            return true;
        }
        textures.put(args[0], args[1]);
        Out.println("HeadDatabase head " + args[0] + " added");
        return true;
    }
}

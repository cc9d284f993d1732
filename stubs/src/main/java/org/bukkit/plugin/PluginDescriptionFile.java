// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile (see README: stubs/).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** What plugin.yml declares: name, main class, dependencies, commands, permission defaults (version is required). */
public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final List<String> depend;
    private final Map<String, Map<?, ?>> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    /**
     * Failures here are thrown as InvalidPluginException, while Bukkit's constructor throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) throws InvalidPluginException {
        Map<?, ?> yaml;
        try {
            Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            // A document that is not a mapping is read as empty, so it fails below as a missing
            // name; Bukkit rejects it as not properly structured.
            yaml = loaded instanceof Map<?, ?> map ? map : Map.of();
        } catch (RuntimeException ex) {
            throw new InvalidPluginException("plugin.yml is not valid YAML", ex);
        }
        // The name is kept as written, without Bukkit's check on allowed characters or its
        // replacement of spaces with underscores.
        name = required(yaml, "name");
        main = required(yaml, "main");
        required(yaml, "version");
        depend = new ArrayList<>();
        if (yaml.get("depend") instanceof List<?> list) {
            list.forEach(d -> depend.add(String.valueOf(d)));
        }
        if (yaml.get("commands") instanceof Map<?, ?> map) {
            map.forEach((key, value) -> commands.put(String.valueOf(key),
                    value instanceof Map<?, ?> m ? m : Map.of()));
        }
        String fallback = yaml.containsKey("default-permission")
                ? permissionDefault(yaml.get("default-permission")) : "op";
        if (yaml.get("permissions") instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object value = e.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
                permissionDefaults.put(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT),
                        value == null ? fallback : permissionDefault(value));
            }
        }
    }

    private static String required(Map<?, ?> yaml, String key) throws InvalidPluginException {
        Object value = yaml.get(key);
        if (value == null) {
            throw new InvalidPluginException(key + " is not defined in plugin.yml");
        }
        return String.valueOf(value);
    }

    /** Bukkit's PermissionDefault names: "true", "false", "op" or "not op". */
    private static String permissionDefault(Object value) throws InvalidPluginException {
        String v = String.valueOf(value).toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "");
        switch (v) {
            case "true":
            case "false":
                return v;
            case "op": case "isop": case "operator": case "isoperator": case "admin": case "isadmin":
                return "op";
            case "!op": case "notop": case "!operator": case "notoperator": case "!admin": case "notadmin":
                return "not op";
            default:
                throw new InvalidPluginException("'" + value + "' is not a valid permission default");
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    /** Each command name with its settings (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<?, ?>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    /** Lower-cased permission node to "true", "false", "op" or "not op". */
    public Map<String, String> getPermissionDefaults() {
        return Collections.unmodifiableMap(permissionDefaults);
    }
}

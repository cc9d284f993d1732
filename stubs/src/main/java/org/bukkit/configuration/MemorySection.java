// Stand-in for Paper's org.bukkit.configuration.MemorySection (see README: stubs/).
package org.bukkit.configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Values live in a LinkedHashMap (file order); nested sections are MemorySections, paths use '.'.
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String name;
    private final String fullPath;

    // The root of a configuration.
    protected MemorySection() {
        this.root = this;
        this.name = "";
        this.fullPath = "";
    }

    private MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        return keys;
    }

    private static void collectKeys(MemorySection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection child) {
                collectKeys(child, prefix + e.getKey() + ".", true, keys);
            }
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        // No defaults are consulted, whereas Bukkit's get(path) falls back to the root's default
        // configuration when a value is missing.
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = this;
        // The separator is always '.', where Bukkit reads it from the root's options.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection child)) return def;
            section = child;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value != null ? value : def;
    }

    @Override
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof MemorySection child) {
                section = child;
            } else if (value == null) {
                return;
            } else {
                MemorySection child = new MemorySection(section, parts[i]);
                section.map.put(parts[i], child);
                section = child;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else {
            section.map.put(key, section.wrap(key, value));
        }
    }

    // Maps become sections; maps inside lists get String keys.
    private Object wrap(String key, Object value) {
        if (value instanceof Map<?, ?> m) {
            MemorySection child = new MemorySection(this, key);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (e.getValue() != null) child.set(String.valueOf(e.getKey()), e.getValue());
            }
            return child;
        }
        return plain(value);
    }

    /**
     * Lists and maps are stored as rebuilt copies with map keys turned into Strings, whereas
     * Bukkit stores the given object itself, so later changes to the caller's list don't show
     * here.
     */
    private static Object plain(Object value) {
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put(String.valueOf(k), plain(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(v -> copy.add(plain(v)));
            return copy;
        }
        return value;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Number n = number(path);
        return n != null ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Number n = number(path);
        return n != null ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Number n = number(path);
        return n != null ? n.doubleValue() : def;
    }

    // The value when it is a Number, a numeric String parsed, else null.
    private Number number(String path) {
        Object value = get(path);
        // Numeric Strings also count here, so getInt, getLong and getDouble turn "5" into 5, while
        // Bukkit's getters return the default for any value that is not a Number.
        if (value instanceof Number n) return n;
        if (value instanceof String s) {
            try {
                return new BigDecimal(s.trim());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return name;
    }

    // The section as nested plain maps (for dumping).
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='"
                + root.getClass().getSimpleName() + "']";
    }
}

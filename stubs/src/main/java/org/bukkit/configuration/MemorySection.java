// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** A section held in memory; nested maps become sections of their own. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The keys of this level; nothing here asks for the deep ones. */
    @Override
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
            ? section.get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, wrap(value));
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(key, new MemorySection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    @Override
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }

    @Override
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    @Override
    public String getString(String path) { return Objects.toString(get(path), null); }

    @Override
    public List<String> getStringList(String path) {
        // Turns every non-null element into text, including nested lists and maps; Bukkit keeps
        // only strings and primitive wrappers.
        return list(path).stream().filter(Objects::nonNull).map(String::valueOf).toList();
    }

    @Override
    public List<Long> getLongList(String path) {
        // Keeps only Number elements, whereas Bukkit's getLongList also parses elements that are
        // numeric strings.
        return list(path).stream().filter(Number.class::isInstance).map(value -> ((Number) value).longValue()).toList();
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        // Keeps only Number elements, whereas Bukkit's getIntegerList also parses numeric strings.
        return list(path).stream().filter(Number.class::isInstance).map(value -> ((Number) value).intValue()).toList();
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Plain nested maps, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof MemorySection section ? section.toMap() : value));
        return map;
    }

    private List<?> list(String path) { return get(path) instanceof List<?> list ? list : List.of(); }

    private static Object wrap(Object value) {
        if (!(value instanceof Map<?, ?> map)) return value;
        MemorySection section = new MemorySection();
        map.forEach((key, child) -> section.values.put(String.valueOf(key), wrap(child)));
        return section;
    }
}

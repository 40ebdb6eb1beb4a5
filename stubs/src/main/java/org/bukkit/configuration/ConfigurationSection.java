// Stand-in for the Bukkit API (not the real one), written from the plug-in's calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Values found by dotted paths, such as "crops.wheat.caps". */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    Object get(String path);
    void set(String path, Object value);
    int getInt(String path, int def);
    long getLong(String path, long def);
    boolean getBoolean(String path, boolean def);
    String getString(String path);
    List<String> getStringList(String path);
    List<Long> getLongList(String path);
    List<Integer> getIntegerList(String path);
    ConfigurationSection getConfigurationSection(String path);
}

// Stand-in for the Paper API: a section of a YAML file, read by its own keys, as all callers do.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {

    protected final Map<String, Object> values;

    public ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public Set<String> getKeys(boolean deep) {
        // Keys are matched whole and deep is ignored, so a dotted path such as "a.b" finds
        // nothing, unlike Bukkit's nested paths.
        return values.keySet();
    }

    public boolean isSet(String path) {
        return values.get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number number ? number.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean bool ? bool : def;
    }

    public String getString(String path) {
        return values.get(path) == null ? null : values.get(path).toString();
    }
}

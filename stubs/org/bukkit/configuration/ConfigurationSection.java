// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Una sezione: una mappa ordinata di valori e sottosezioni; cio' che manca si cerca nei default della radice. */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() { root = this; path = ""; }
    protected ConfigurationSection(ConfigurationSection root, String path) { this.root = root; this.path = path; }

    public String getCurrentPath() { return path; }
    public ConfigurationSection getRoot() { return root; }
    protected ConfigurationSection getDefaultSection() { return null; }
    String full(String key) { return path.isEmpty() ? key : path + "." + key; }

    private Object local(String p) {
        ConfigurationSection s = this;
        String[] parts = p.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof ConfigurationSection next)) return null;
            s = next;
        }
        return s.map.get(parts[parts.length - 1]);
    }
    public Object get(String p) { return get(p, null, false); }
    /**
     * Root defaults are checked before def here, whereas Bukkit returns def without looking at the
     * defaults.
     */
    public Object get(String p, Object def) { Object v = get(p); return v == null ? def : v; }
    private Object get(String p, Object def, boolean ignoreDefault) {
        Object v = local(p);
        if (v != null || ignoreDefault) return v;
        ConfigurationSection d = root.getDefaultSection();
        return d == null ? def : d.get(full(p));
    }
    public boolean contains(String p) { return get(p) != null; }
    public boolean contains(String p, boolean ignoreDefault) { return get(p, null, ignoreDefault) != null; }
    /**
     * This counts values that only exist in the defaults, while Bukkit's isSet returns false for
     * those.
     */
    public boolean isSet(String p) { return contains(p); }

    public void set(String p, Object value) {
        int dot = p.indexOf('.');
        if (dot >= 0) {
            String head = p.substring(0, dot);
            Object s = map.get(head);
            if (!(s instanceof ConfigurationSection)) {
                if (value == null) return;
                s = createSection(head);
            }
            ((ConfigurationSection) s).set(p.substring(dot + 1), value);
            return;
        }
        if (value == null) map.remove(p);
        else if (value instanceof Map<?, ?> m) {
            ConfigurationSection s = createSection(p);
            m.forEach((k, v) -> s.set(String.valueOf(k), v));
        } else map.put(p, value);
    }
    public ConfigurationSection createSection(String p) {
        int dot = p.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : getOrCreate(p.substring(0, dot));
        String key = p.substring(dot + 1);
        ConfigurationSection s = new ConfigurationSection(root, parent.full(key));
        parent.map.put(key, s);
        return s;
    }
    private ConfigurationSection getOrCreate(String p) {
        return local(p) instanceof ConfigurationSection s ? s : createSection(p);
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        keys(this, "", deep, out);
        return out;
    }
    private static void keys(ConfigurationSection s, String prefix, boolean deep, Set<String> out) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection c) keys(c, prefix + e.getKey() + ".", true, out);
        }
    }

    public ConfigurationSection getConfigurationSection(String p) {
        return get(p) instanceof ConfigurationSection s ? s : null;
    }
    public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
    public boolean isList(String p) { return get(p) instanceof List; }
    public boolean isString(String p) { return get(p) instanceof String; }
    public boolean isInt(String p) { return get(p) instanceof Integer; }

    public String getString(String p) { return getString(p, null); }
    public String getString(String p, String def) { Object v = get(p); return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v); }
    public int getInt(String p) { return getInt(p, 0); }
    /**
     * Like the other typed getters, this consults root defaults before def, which Bukkit skips
     * when a def is given.
     */
    public int getInt(String p, int def) { return get(p) instanceof Number n ? n.intValue() : def; }
    public long getLong(String p) { return getLong(p, 0); }
    public long getLong(String p, long def) { return get(p) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String p) { return getDouble(p, 0); }
    public double getDouble(String p, double def) { return get(p) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String p) { return getBoolean(p, false); }
    public boolean getBoolean(String p, boolean def) { return get(p) instanceof Boolean b ? b : def; }
    public List<?> getList(String p) { return get(p) instanceof List<?> l ? l : null; }
    public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p)) if (o != null && !(o instanceof Map)) out.add(String.valueOf(o));
        return out;
    }
    public List<Integer> getIntegerList(String p) {
        List<Integer> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p)) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) try { out.add(Integer.valueOf(s.trim())); } catch (NumberFormatException e) { }
        }
        return out;
    }
    public List<Double> getDoubleList(String p) {
        List<Double> out = new ArrayList<>();
        // Strings in the list are dropped here, whereas Bukkit parses numeric strings into
        // doubles.
        if (getList(p) != null) for (Object o : getList(p)) if (o instanceof Number n) out.add(n.doubleValue());
        return out;
    }
    /** La sezione come mappa semplice, sottosezioni comprese. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}

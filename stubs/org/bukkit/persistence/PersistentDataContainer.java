// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();
    public <T> void set(NamespacedKey k, PersistentDataType<T> t, T v) { values.put(k, v); }
    public boolean has(NamespacedKey k) { return values.containsKey(k); }
    public boolean has(NamespacedKey k, PersistentDataType<?> t) { return t.getComplexType().isInstance(values.get(k)); }
    public <T> T get(NamespacedKey k, PersistentDataType<T> t) {
        Object v = values.get(k);
        // A value of another type gives null here, while Bukkit throws IllegalArgumentException
        // instead.
        return t.getComplexType().isInstance(v) ? t.getComplexType().cast(v) : null;
    }
    public <T> T getOrDefault(NamespacedKey k, PersistentDataType<T> t, T def) { T v = get(k, t); return v == null ? def : v; }
    public void remove(NamespacedKey k) { values.remove(k); }
    public PersistentDataContainer copy() { PersistentDataContainer c = new PersistentDataContainer(); c.values.putAll(values); return c; }
}

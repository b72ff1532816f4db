// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

import java.util.Locale;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(org.bukkit.plugin.Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    /**
     * No character check here, whereas Bukkit returns null for an invalid namespace or key.
     */
    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new NamespacedKey("minecraft", s) : new NamespacedKey(s.substring(0, i), s.substring(i + 1));
    }
    public String getKey() { return key; }
    public String getNamespace() { return namespace; }
    @Override public String toString() { return namespace + ":" + key; }
}

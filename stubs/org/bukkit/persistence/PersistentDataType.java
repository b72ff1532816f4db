// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.persistence;

/** Il tipo di un valore salvato: basta la classe Java. */
public final class PersistentDataType<T> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>(Long.class);
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    private final Class<T> type;
    private PersistentDataType(Class<T> type) { this.type = type; }
    public Class<T> getComplexType() { return type; }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public class WorldCreator {
    private final String name;
    public WorldCreator(String name) { this.name = name; }
    public String name() { return name; }
    public World createWorld() { return Bukkit.createWorld(this); }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

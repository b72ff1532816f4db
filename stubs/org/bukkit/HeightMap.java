// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }

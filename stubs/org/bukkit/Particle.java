// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public enum Particle {
    BLOCK, DUST, FALLING_DUST, SMOKE, SOUL, PORTAL;
    public static final class DustOptions {
        public final Color color; public final float size;
        public DustOptions(Color color, float size) { this.color = color; this.size = size; }
    }
}

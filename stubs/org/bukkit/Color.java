// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

public final class Color {
    public final int rgb;
    private Color(int rgb) { this.rgb = rgb; }
    public static Color fromRGB(int r, int g, int b) { return new Color((r << 16) | (g << 8) | b); }
    public static Color fromRGB(int rgb) { return new Color(rgb); }
}

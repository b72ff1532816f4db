// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color;
    public Color getColor() { return color; }
    public void setColor(Color c) { color = c; }
}

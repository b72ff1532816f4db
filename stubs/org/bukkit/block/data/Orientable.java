// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block.data;

import org.bukkit.Axis;
import org.bukkit.Material;

public class Orientable extends BlockData {
    private Axis axis = Axis.X;
    public Orientable(Material m) { super(m); }
    public Axis getAxis() { return axis; }
    public void setAxis(Axis a) { axis = a; }
    @Override public String getAsString() { return super.getAsString() + "[axis=" + axis.name().toLowerCase() + "]"; }
}

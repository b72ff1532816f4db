// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Chest extends BlockData {
    public enum Type { SINGLE, LEFT, RIGHT }
    private BlockFace facing = BlockFace.NORTH;
    private Type type = Type.SINGLE;
    public Chest(Material m) { super(m); }
    public BlockFace getFacing() { return facing; }
    public void setFacing(BlockFace f) { facing = f; }
    public Type getType() { return type; }
    public void setType(Type t) { type = t; }
    /**
     * Values are written in upper case here, where Paper writes lower case, as in facing=north.
     */
    @Override public String getAsString() { return super.getAsString() + "[facing=" + facing + ",type=" + type + "]"; }
}

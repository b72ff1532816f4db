// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;

public class Door extends BlockData implements Bisected {
    private BlockFace facing = BlockFace.NORTH;
    private Half half = Half.LOWER;
    private boolean open;
    public Door(Material m) { super(m); }
    public BlockFace getFacing() { return facing; }
    public void setFacing(BlockFace f) { facing = f; }
    @Override public Half getHalf() { return half; }
    @Override public void setHalf(Half h) { half = h; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean b) { open = b; }
    /**
     * Values are written in upper case, and the hinge is left out, unlike Paper's full block state
     * string.
     */
    @Override public String getAsString() { return super.getAsString() + "[facing=" + facing + ",half=" + half + ",open=" + open + "]"; }
}

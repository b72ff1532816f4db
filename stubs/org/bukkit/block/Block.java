// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** Una cella del mondo: legge e scrive i dati che il mondo tiene. */
public final class Block {
    private final World world;
    private final int x, y, z;
    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public int getX() { return x; } public int getY() { return y; } public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    public void setType(Material m) { world.put(x, y, z, BlockData.of(m)); }
    /**
     * The physics flag is ignored here (in both setters), whereas Paper runs block updates when it
     * is true.
     */
    public void setType(Material m, boolean physics) { setType(m); }
    public void setBlockData(BlockData d) { world.put(x, y, z, d.clone()); }
    public void setBlockData(BlockData d, boolean physics) { setBlockData(d); }
    public boolean isEmpty() { return getType().isAir(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public boolean isPassable() { return !getType().isSolid(); }
    public boolean isSolid() { return getType().isSolid(); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace f) { return getRelative(f, 1); }
    public Block getRelative(BlockFace f, int n) { return getRelative(f.getModX() * n, f.getModY() * n, f.getModZ() * n); }
    /** Cielo: 15 se sopra la colonna non c'e' nulla di solido fino al tetto del mondo. */
    public byte getLightFromSky() {
        // Light here is only 15 or 0, while Paper returns the computed sky light level from 0 to
        // 15.
        for (int yy = y; yy < world.getMaxHeight(); yy++) if (world.dataAt(x, yy, z).getMaterial().isOccluding()) return 0;
        return 15;
    }
    public BlockState getState() { return getState(true); }
    /**
     * The snapshot flag is ignored, and a chest returns the same live container every call,
     * whereas Paper builds a separate state.
     */
    public BlockState getState(boolean snapshot) { BlockState s = world.containerAt(this); return s == null ? new BlockState() : s; }
    public static long getBlockKey(int x, int y, int z) {
        return ((long) x & 0x7FFFFFF) | (((long) z & 0x7FFFFFF) << 27) | ((long) y << 54);
    }
    public long getBlockKey() { return getBlockKey(x, y, z); }
    @Override public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Long.hashCode(getBlockKey()) * 31 + world.hashCode(); }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}

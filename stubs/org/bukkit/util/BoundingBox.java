// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.util;

public class BoundingBox {
    private final double minX, minY, minZ, maxX, maxY, maxZ;
    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public static BoundingBox of(org.bukkit.block.Block b) { return new BoundingBox(b.getX(), b.getY(), b.getZ(), b.getX() + 1, b.getY() + 1, b.getZ() + 1); }
    public static BoundingBox of(org.bukkit.block.Block a, org.bukkit.block.Block b) {
        return new BoundingBox(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()) + 1, Math.max(a.getY(), b.getY()) + 1, Math.max(a.getZ(), b.getZ()) + 1);
    }
    public static BoundingBox of(org.bukkit.Location c, double x, double y, double z) {
        return new BoundingBox(c.getX() - x, c.getY() - y, c.getZ() - z, c.getX() + x, c.getY() + y, c.getZ() + z);
    }
    public double getMinX() { return minX; } public double getMinY() { return minY; } public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; } public double getMaxY() { return maxY; } public double getMaxZ() { return maxZ; }
    /**
     * Returns a new box and leaves this one unchanged, while Bukkit's expand grows the box in
     * place and returns it.
     */
    public BoundingBox expand(double d) { return new BoundingBox(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public boolean contains(Vector v) { return contains(v.getX(), v.getY(), v.getZ()); }
    public boolean overlaps(BoundingBox o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }
    public World getWorld() { return world; }
    public void setWorld(World w) { world = w; }
    public double getX() { return x; } public double getY() { return y; } public double getZ() { return z; }
    public void setX(double v) { x = v; } public void setY(double v) { y = v; } public void setZ(double v) { z = v; }
    public float getYaw() { return yaw; } public float getPitch() { return pitch; }
    public void setYaw(float v) { yaw = v; } public void setPitch(float v) { pitch = v; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public boolean isWorldLoaded() { return world != null && Bukkit.getWorld(world.getName()) == world; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    /**
     * add and subtract with a Location ignore the worlds here, whereas Bukkit's versions throw
     * IllegalArgumentException when the two worlds differ.
     */
    public Location add(Location o) { return add(o.x, o.y, o.z); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Location subtract(Vector v) { return add(-v.getX(), -v.getY(), -v.getZ()); }
    public Location subtract(Location o) { return add(-o.x, -o.y, -o.z); }
    public Location multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Location toCenterLocation() { return new Location(world, getBlockX() + 0.5, getBlockY() + 0.5, getBlockZ() + 0.5, yaw, pitch); }
    public Location toBlockLocation() { return new Location(world, getBlockX(), getBlockY(), getBlockZ(), yaw, pitch); }
    public Vector toVector() { return new Vector(x, y, z); }
    public double distanceSquared(Location o) {
        // Two null worlds pass this check and give a distance here, whereas Bukkit throws when
        // either world is null.
        if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        double a = x - o.x, b = y - o.y, c = z - o.z; return a * a + b * b + c * c;
    }
    public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public Vector getDirection() {
        double ry = Math.toRadians(yaw), rp = Math.toRadians(pitch), xz = Math.cos(rp);
        return new Vector(-xz * Math.sin(ry), -Math.sin(rp), xz * Math.cos(ry));
    }
    public Location setDirection(Vector v) {
        double vx = v.getX(), vz = v.getZ();
        if (vx == 0 && vz == 0) { pitch = v.getY() > 0 ? -90 : 90; return this; }
        yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + 2 * Math.PI) % (2 * Math.PI));
        pitch = (float) Math.toDegrees(Math.atan(-v.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }
    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    @Override public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }
    @Override public int hashCode() { return java.util.Objects.hash(world, x, y, z); }
    @Override public String toString() { return "Location{" + (world == null ? null : world.getName()) + "," + x + "," + y + "," + z + "}"; }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.util;

/**
 * Vectors compare by identity here, while Bukkit's Vector compares coordinates within a small
 * epsilon.
 */
public class Vector implements Cloneable {
    private double x, y, z;
    public Vector() { }
    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; } public double getY() { return y; } public double getZ() { return z; }
    public Vector setX(double v) { x = v; return this; } public Vector setY(double v) { y = v; return this; }
    public Vector setZ(double v) { z = v; return this; }
    public int getBlockX() { return (int) Math.floor(x); } public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vector add(Vector o) { x += o.x; y += o.y; z += o.z; return this; }
    public Vector subtract(Vector o) { x -= o.x; y -= o.y; z -= o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public Vector multiply(int m) { return multiply((double) m); }
    public double dot(Vector o) { return x * o.x + y * o.y + z * o.z; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double distance(Vector o) { return o.clone().subtract(this).length(); }
    public double distanceSquared(Vector o) { return o.clone().subtract(this).lengthSquared(); }
    /**
     * A zero vector stays unchanged here, while Bukkit divides by the zero length, giving NaN
     * coordinates.
     */
    public Vector normalize() { double l = length(); if (l > 0) { x /= l; y /= l; z /= l; } return this; }
    public float angle(Vector o) { return (float) Math.acos(Math.max(-1, Math.min(1, dot(o) / (length() * o.length())))); }
    public Vector crossProduct(Vector o) { double a = y * o.z - o.y * z, b = z * o.x - o.z * x, c = x * o.y - o.x * y; x = a; y = b; z = c; return this; }
    public Vector rotateAroundY(double a) {
        double c = Math.cos(a), s = Math.sin(a), nx = c * x + s * z, nz = -s * x + c * z; x = nx; z = nz; return this;
    }
    public boolean isZero() { return x == 0 && y == 0 && z == 0; }
    public org.bukkit.Location toLocation(org.bukkit.World w) { return new org.bukkit.Location(w, x, y, z); }
    @Override public Vector clone() { return new Vector(x, y, z); }
    @Override public String toString() { return x + "," + y + "," + z; }
}

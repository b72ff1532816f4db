// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;
    public AttributeInstance(double base) { this.base = base; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
    public double getValue() { return base; }
}

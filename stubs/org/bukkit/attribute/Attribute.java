// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.attribute;

public enum Attribute {
    FOLLOW_RANGE(32, 32), KNOCKBACK_RESISTANCE(0, 0), MOVEMENT_SPEED(0.23, 0.1), MAX_HEALTH(20, 20);
    private final double mob, human;
    Attribute(double mob, double human) { this.mob = mob; this.human = human; }
    public double base(boolean isHuman) { return isHuman ? human : mob; }
}

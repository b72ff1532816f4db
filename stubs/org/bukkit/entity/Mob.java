// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

/** Un mob: bersaglio e pathfinder (che registra soltanto). */
public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean aggressive;
    private final Pathfinder pathfinder = new Pathfinder(this);
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) { target = t; }
    public Pathfinder getPathfinder() { return pathfinder; }
    public void setAggressive(boolean b) { aggressive = b; }
    public boolean isAggressive() { return aggressive; }
}

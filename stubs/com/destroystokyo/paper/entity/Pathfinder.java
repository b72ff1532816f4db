// Stand-in for the Paper server API: plain in-memory version, no game engine.
package com.destroystokyo.paper.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

/** Nessuna IA: il cammino e' la linea retta fino alla meta; le mete chieste restano registrate. */
public class Pathfinder {
    private final Mob mob;
    private final List<Location> moves = new ArrayList<>();
    private PathResult current;
    private boolean canFloat;
    public Pathfinder(Mob mob) { this.mob = mob; }
    public Mob getEntity() { return mob; }
    public PathResult findPath(Location to) { return to.getWorld() == mob.getWorld() ? new PathResult(to.clone()) : null; }
    public PathResult findPath(LivingEntity to) { return findPath(to.getLocation()); }
    public boolean moveTo(Location to) { return moveTo(findPath(to)); }
    public boolean moveTo(Location to, double speed) { return moveTo(to); }
    public boolean moveTo(LivingEntity to) { return moveTo(to.getLocation()); }
    public boolean moveTo(LivingEntity to, double speed) { return moveTo(to); }
    public boolean moveTo(PathResult path) { return moveTo(path, 1); }
    /**
     * Nothing moves here: the path is only stored and its end recorded, and speed is ignored,
     * whereas Paper starts the mob walking at that speed.
     */
    public boolean moveTo(PathResult path, double speed) {
        if (path == null) return false;
        current = path;
        moves.add(path.getFinalPoint());
        return true;
    }
    public boolean hasPath() { return current != null; }
    public PathResult getCurrentPath() { return current; }
    public void stopPathfinding() { current = null; }
    public void setCanFloat(boolean b) { canFloat = b; }
    public boolean canFloat() { return canFloat; }
    public List<Location> moves() { return moves; }

    public static class PathResult {
        private final Location end;
        public PathResult(Location end) { this.end = end; }
        public Location getFinalPoint() { return end.clone(); }
    }
}

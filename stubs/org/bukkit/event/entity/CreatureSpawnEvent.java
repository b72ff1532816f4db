// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class CreatureSpawnEvent extends EntityEvent {
    public enum SpawnReason { NATURAL, NETHER_PORTAL, CUSTOM }
    private final SpawnReason reason;
    public CreatureSpawnEvent(Entity e, SpawnReason reason) { super(e); this.reason = reason; }
    public SpawnReason getSpawnReason() { return reason; }
    public Location getLocation() { return entity.getLocation(); }
}

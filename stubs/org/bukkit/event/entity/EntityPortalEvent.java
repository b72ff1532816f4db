// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public class EntityPortalEvent extends EntityEvent {
    private final Location from; private Location to;
    public EntityPortalEvent(Entity e, Location from, Location to) { super(e); this.from = from; this.to = to; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
}

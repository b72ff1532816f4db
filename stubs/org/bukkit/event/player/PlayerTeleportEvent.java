// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    /**
     * Fewer causes than Bukkit, which also has ENDER_PEARL and END_PORTAL.
     */
    public enum TeleportCause { PLUGIN, NETHER_PORTAL, COMMAND, UNKNOWN }
    private final Location from; private Location to; private final TeleportCause cause;
    public PlayerTeleportEvent(Player p, Location from, Location to, TeleportCause cause) {
        super(p); this.from = from; this.to = to; this.cause = cause;
    }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
    public TeleportCause getCause() { return cause; }
}

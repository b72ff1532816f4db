// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    public PlayerPortalEvent(Player p, Location from, Location to, TeleportCause cause) { super(p, from, to, cause); }
}

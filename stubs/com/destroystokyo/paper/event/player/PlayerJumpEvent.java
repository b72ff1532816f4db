// Stand-in for the Paper server API: plain in-memory version, no game engine.
package com.destroystokyo.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class PlayerJumpEvent extends PlayerEvent {
    private final Location from, to;
    public PlayerJumpEvent(Player p, Location from, Location to) { super(p); this.from = from; this.to = to; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}

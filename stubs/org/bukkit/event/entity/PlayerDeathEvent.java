// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityEvent {
    public PlayerDeathEvent(Player p) { super(p); }
    public Player getPlayer() { return (Player) entity; }
}

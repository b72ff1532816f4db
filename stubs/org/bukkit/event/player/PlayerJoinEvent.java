// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player p) { super(p); }
}

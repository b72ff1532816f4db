// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player p) { super(p); }
}

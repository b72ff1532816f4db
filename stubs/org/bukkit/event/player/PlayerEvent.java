// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public abstract class PlayerEvent extends CancellableEvent {
    protected final Player player;
    protected PlayerEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public class BlockIgniteEvent extends CancellableEvent {
    /**
     * Fewer causes than Bukkit, which also has EXPLOSION and ARROW.
     */
    public enum IgniteCause { FLINT_AND_STEEL, FIREBALL, LAVA, SPREAD, LIGHTNING }
    private final Block block; private final IgniteCause cause; private final Player player;
    public BlockIgniteEvent(Block block, IgniteCause cause, Player player) { this.block = block; this.cause = cause; this.player = player; }
    public Block getBlock() { return block; }
    public IgniteCause getCause() { return cause; }
    public Player getPlayer() { return player; }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

/**
 * No hand or block face, both of which Bukkit's event carries.
 */
public class PlayerInteractEvent extends PlayerEvent {
    private final Action action; private final ItemStack item; private final Block clicked;
    public PlayerInteractEvent(Player p, Action action, ItemStack item, Block clicked) {
        super(p); this.action = action; this.item = item; this.clicked = clicked;
    }
    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clicked; }
}

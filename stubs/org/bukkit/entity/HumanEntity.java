// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private GameMode mode = GameMode.SURVIVAL;
    private Inventory open;
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return mode; }
    public void setGameMode(GameMode m) { mode = m; }
    public void openInventory(Inventory i) { closeInventory(); open = i; i.getViewers().add(this); }
    /**
     * Null when nothing is open, whereas Bukkit returns a view instead and never null.
     */
    public Inventory getOpenInventory() { return open; }
    public void closeInventory() { if (open != null) open.getViewers().remove(this); open = null; }
}

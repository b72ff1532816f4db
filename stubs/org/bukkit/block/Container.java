// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** Lo stato di un blocco che contiene oggetti (cassa). */
public class Container extends BlockState {
    private final Inventory inventory;
    public Container(Inventory inventory) { this.inventory = inventory; }
    public Inventory getInventory() { return inventory; }
}

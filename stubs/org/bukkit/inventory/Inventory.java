// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final ItemStack[] slots;
    private final List<HumanEntity> viewers = new ArrayList<>();
    public Inventory(int size) { slots = new ItemStack[size]; }
    public int getSize() { return slots.length; }
    public ItemStack[] getContents() { return slots.clone(); }
    public ItemStack getItem(int i) { return slots[i]; }
    public void setItem(int i, ItemStack it) { slots[i] = it; }
    /** Mette l'oggetto nel primo posto vuoto; false se e' pieno. */
    public boolean addItem(ItemStack it) {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) { slots[i] = it; return true; }
        return false;
    }
    public List<HumanEntity> getViewers() { return viewers; }
    public void clear() { java.util.Arrays.fill(slots, null); }
}

// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** 0-35 deposito e barra, 36-39 armatura, 40 la mano secondaria. */
public class PlayerInventory extends Inventory {
    private final HumanEntity holder;
    private int held;
    public PlayerInventory(HumanEntity holder) { super(41); this.holder = holder; }
    public HumanEntity getHolder() { return holder; }
    public int getHeldItemSlot() { return held; }
    public void setHeldItemSlot(int i) { held = i; }
    public ItemStack getItemInMainHand() { ItemStack it = getItem(held); return it == null ? new ItemStack(org.bukkit.Material.AIR, 0) : it; }
    public void setItemInMainHand(ItemStack it) { setItem(held, it); }
}

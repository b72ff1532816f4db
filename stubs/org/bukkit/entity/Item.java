// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;
    private boolean unlimited;
    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack s) { stack = s == null ? null : s.clone(); }
    public void setUnlimitedLifetime(boolean b) { unlimited = b; }
    public boolean isUnlimitedLifetime() { return unlimited; }
}

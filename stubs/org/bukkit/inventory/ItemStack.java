// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public void setType(Material t) { type = t; }
    public int getAmount() { return amount; }
    public void setAmount(int a) { amount = a; }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    public Map<Enchantment, Integer> getEnchantments() { return Map.copyOf(enchantments); }
    public void addUnsafeEnchantment(Enchantment e, int level) { enchantments.put(e, level); }
    public boolean hasItemMeta() { return meta != null; }
    /**
     * Never null here, even for air, for which Bukkit returns null.
     */
    public ItemMeta getItemMeta() { return meta == null ? ItemMeta.of(type) : meta.clone(); }
    /**
     * Always true, while Bukkit returns false when the meta does not fit the material.
     */
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }
    public <M extends ItemMeta> boolean editMeta(Class<M> kind, Consumer<? super M> edit) {
        ItemMeta m = getItemMeta();
        if (!kind.isInstance(m)) return false;
        edit.accept(kind.cast(m));
        meta = m;
        return true;
    }
    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.enchantments = new HashMap<>(enchantments);
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
    }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }
}

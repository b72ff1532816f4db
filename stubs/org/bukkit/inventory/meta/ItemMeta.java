// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component name;
    private PersistentDataContainer data = new PersistentDataContainer();
    /**
     * Only heads and leather items get a special meta, while Bukkit also gives potions PotionMeta.
     */
    public static ItemMeta of(Material m) {
        if (m == Material.PLAYER_HEAD) return new SkullMeta();
        if (m.name().startsWith("LEATHER_")) return new LeatherArmorMeta();
        return new ItemMeta();
    }
    public boolean hasDisplayName() { return name != null; }
    public Component displayName() { return name; }
    public void displayName(Component c) { name = c; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.data = data.copy();
            return c;
        } catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
    }
}

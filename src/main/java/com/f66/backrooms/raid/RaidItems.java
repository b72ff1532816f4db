package com.f66.backrooms.raid;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/** Gli oggetti del raid: ognuno porta il suo id; i trofei un segno a parte. */
public final class RaidItems {

    private static final NamespacedKey ID = NamespacedKey.fromString("backrooms:item");
    public static final NamespacedKey TROPHY = NamespacedKey.fromString("backrooms:trophy");

    private RaidItems() {
    }

    /** L'id dell'oggetto del raid (per esempio "pila"), o null se non è del raid. */
    public static String id(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(ID, PersistentDataType.STRING);
    }
}

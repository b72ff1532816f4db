// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

/** L'equipaggiamento di un mob, con le probabilita' di lasciarlo cadere. */
public class EntityEquipment {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> chances = new EnumMap<>(EquipmentSlot.class);
    public void clear() { items.clear(); }
    /**
     * An empty slot gives null here, while Paper returns an air stack instead.
     */
    public ItemStack getItem(EquipmentSlot s) { return items.get(s); }
    public void setItem(EquipmentSlot s, ItemStack it) { items.put(s, it); }
    public float getDropChance(EquipmentSlot s) { return chances.getOrDefault(s, 0.085f); }
    public void setDropChance(EquipmentSlot s, float c) { chances.put(s, c); }
    public void setHelmet(ItemStack it) { setItem(EquipmentSlot.HEAD, it); }
    public void setChestplate(ItemStack it) { setItem(EquipmentSlot.CHEST, it); }
    public void setLeggings(ItemStack it) { setItem(EquipmentSlot.LEGS, it); }
    public void setBoots(ItemStack it) { setItem(EquipmentSlot.FEET, it); }
    public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
    public void setItemInMainHand(ItemStack it) { setItem(EquipmentSlot.HAND, it); }
    public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
    public void setHelmetDropChance(float c) { setDropChance(EquipmentSlot.HEAD, c); }
    public void setChestplateDropChance(float c) { setDropChance(EquipmentSlot.CHEST, c); }
    public void setLeggingsDropChance(float c) { setDropChance(EquipmentSlot.LEGS, c); }
    public void setBootsDropChance(float c) { setDropChance(EquipmentSlot.FEET, c); }
}

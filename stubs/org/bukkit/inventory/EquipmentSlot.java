// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET }

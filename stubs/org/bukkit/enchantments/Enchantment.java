// Stand-in for the Paper server API: plain in-memory version, no game engine.
package org.bukkit.enchantments;

public enum Enchantment { POWER, SHARPNESS, PROTECTION, UNBREAKING }
